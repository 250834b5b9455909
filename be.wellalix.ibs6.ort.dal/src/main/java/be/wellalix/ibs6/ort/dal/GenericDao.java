package be.wellalix.ibs6.ort.dal;

import be.wellalix.ibs6.ort.model.BaseEntity;

import java.util.List;

/**
 * Parent DAO interface that can be used to perform generic CRUD
 * actions. As rule of thumb you should always impose a more detailed
 * contract to the provider of the interface service in order to provide
 * coherence and robustness.
 * 
 */
public interface GenericDao<E extends BaseEntity> {
    
    /**
     * OSGI event topic prefix.
     */
    String EVENT_PREFIX = "be/wellalix/ibs6/ort/";

    /**
     * Suffix for new entities that have been saved.
     */
    String EVENT_SAVED = "SAVED";
    /**
     * Suffix for existing entities that have been updated.
     */
    String EVENT_UPDATED = "UPDATED";
    /**
     * Suffix for entities that have been removed.
     */
    String EVENT_REMOVED = "REMOVED";
    
    /**
     * Returns the entity with the given id.
     * 
     * @param id
     *            The id.
     * @return The entity corresponding with given id.
     */
    E get(final Long id);

    /**
     * Re-reads the entity state from the database.
     * 
     * @param object
     *            The entity to refresh.
     */
    void refresh(final E object);
    
    /**
     * Returns a list of all entities of the type of the implementation
     * of class type E.
     * 
     * @return The list.
     */
    List<E> getAll();

    /**
     * Saves the given entity.
     * 
     * @param entity The entity to save.
     */
    void save(final E entity);

    /**
     * Removes the given entity.
     * 
     * @param entity
     *            The entity to remove.
     */
    void remove(final E entity);
}
