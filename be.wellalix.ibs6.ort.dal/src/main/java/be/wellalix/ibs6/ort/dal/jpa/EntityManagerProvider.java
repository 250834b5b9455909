package be.wellalix.ibs6.ort.dal.jpa;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

/**
 * Provides the entity manager to the DAO's.
 * 
 */
public interface EntityManagerProvider {

	/**
	 * Returns the entity manager factory.
	 * 
	 * @return the entity manager factory.
	 */
	EntityManagerFactory getEntityManagerFactory();

	/**
	 * Returns the entity manager.
	 * 
	 * @return the entity manager.
	 */
	EntityManager getEntityManager();

	/**
	 * Closes an open entity manager factory.
	 */
	void closeEntityManagerFactory();
}
