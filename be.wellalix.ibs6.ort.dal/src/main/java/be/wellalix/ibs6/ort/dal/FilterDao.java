package be.wellalix.ibs6.ort.dal;

import be.wellalix.ibs6.ort.model.Filter;

/**
 * DAO for the {@link Filter} entity.
 * 
 */
public interface FilterDao extends GenericDao<Filter> {

    /**
     * Returns the {@link Filter} with the given name.
     * 
     * @param name
     *            on which the search must be performed.
     * @return The {@link Filter} corresponding with the given name.
     */
    Filter getByName(String name);
}
