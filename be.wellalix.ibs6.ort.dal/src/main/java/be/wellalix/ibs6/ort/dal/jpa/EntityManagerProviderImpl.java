/*
 * Lazily builds one JPA entity manager factory from the database activator's settings and one
 * shared entity manager from it, then reuses both on later calls. getEntityManager depends on
 * getEntityManagerFactory. closeEntityManagerFactory, also reached through deactivate, closes the
 * manager before the factory. Each method logs a runtime failure as fatal and rethrows it.
 */
package be.wellalix.ibs6.ort.dal.jpa;

import be.wellalix.ibs6.ort.database.DatabaseProperties;
import be.wellalix.ibs6.ort.database.activator.DatabaseActivator;

import java.util.Properties;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.apache.log4j.Logger;

/**
 * Implements the entity manager provider.
 * 
 */
public class EntityManagerProviderImpl implements EntityManagerProvider {

	private final Logger log = Logger.getLogger(getClass());

	private EntityManagerFactory entityManagerFactory;

	private EntityManager entityManager;

	/**
	 * {@inheritDoc}
	 */
	public EntityManagerFactory getEntityManagerFactory() {
		try {
			if (entityManagerFactory == null) {
				DatabaseProperties databaseProperties = DatabaseActivator.getDatabaseProperties();

				Properties properties = new Properties();
				// Each setting is put twice: once under a plain key and once under the openjpa key
				// that OpenJPA reads.
				properties.put("URL", databaseProperties.URL);
				properties.put("dialect", databaseProperties.dialect);
				properties.put("driverclass", databaseProperties.driverclass);
				properties.put("drivertype", databaseProperties.drivertype);
				properties.put("schema", databaseProperties.schema);
				properties.put("username", databaseProperties.username);
				properties.put("password", databaseProperties.password);
				properties.put("connectionURL", databaseProperties.connectionURL);
				properties.put("openjpa.ConnectionURL", databaseProperties.connectionURL);
				properties.put("openjpa.ConnectionDriverName", databaseProperties.driverclass);
				properties.put("openjpa.ConnectionUserName", databaseProperties.username);
				properties.put("openjpa.ConnectionPassword", databaseProperties.password);
				properties.put("openjpa.jdbc.Schema", databaseProperties.schema);
				// Entity classes must be enhanced ahead of time, because OpenJPA will not enhance
				// them at runtime.
				properties.put("openjpa.RuntimeUnenhancedClasses", "unsupported");
				properties.put("openjpa.Multithreaded", true);

				// Names the persistence unit, and these properties override or add to its
				// settings.
				entityManagerFactory = Persistence.createEntityManagerFactory("be.wellalix.ibs6.ort.model", properties);
			}
		} catch (RuntimeException e) {
			log.fatal(e, e);
			throw e;
		}
		return entityManagerFactory;
	}

	public EntityManager getEntityManager() {
		try {
			if (entityManager == null) {
				entityManager = getEntityManagerFactory().createEntityManager();
			}
		} catch (RuntimeException e) {
			log.fatal(e, e);
			throw e;
		}
		return entityManager;
	}

	public void closeEntityManagerFactory() {
		try {
			// The fields are not reset, so getters called after closing return the closed objects.
			if (entityManager != null) {
				if (entityManager.isOpen()) {
					entityManager.close();
				}
			}
			if (entityManagerFactory != null) {
				if (entityManagerFactory.isOpen()) {
					entityManagerFactory.close();
				}
			}

		} catch (RuntimeException e) {
			log.fatal(e, e);
			throw e;
		}
	}

	public void deactivate() {
		closeEntityManagerFactory();
	}
}
