/*
 * Adds to the generic JPA DAO a lookup of a filter by its name.
 */
package be.wellalix.ibs6.ort.dal.jpa;

import be.wellalix.ibs6.ort.dal.FilterDao;
import be.wellalix.ibs6.ort.model.Filter;

import java.util.List;

import javax.persistence.TypedQuery;

/**
 * JPA implementation of the {@link FilterDao}.
 * 
 */
public class JpaFilterDao extends JpaGenericDao<Filter> implements FilterDao {

    /**
     * Constructor.
     */
    public JpaFilterDao() {
        super(Filter.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Filter getByName(final String name) {
        TypedQuery<Filter> query;

        // The query uses like, so a percent sign or underscore in the name acts as a wildcard.
        // When several filters match, the first in result order is returned; when none match, the
        // result is null.
        query = getEntityManager().createQuery("select f from Filter f where f.name like ?1",
                Filter.class);
        query.setParameter(1, name);
        List<Filter> filters = query.getResultList();

        if (filters != null && !filters.isEmpty()) {
            return filters.get(0);
        }

        return null;
    }
}
