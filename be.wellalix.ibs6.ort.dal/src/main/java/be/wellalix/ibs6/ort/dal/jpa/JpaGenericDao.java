package be.wellalix.ibs6.ort.dal.jpa;

import be.wellalix.ibs6.ort.dal.GenericDao;
import be.wellalix.ibs6.ort.model.BaseEntity;
import be.wellalix.ibs6.ort.model.Named;
import be.wellalix.ibs6.ort.model.criteria.Criterion;
import be.wellalix.ibs6.ort.model.criteria.EntityAttribute;
import be.wellalix.ibs6.ort.model.criteria.FilterCriteria;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.openjpa.persistence.OpenJPAEntityManager;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;

/**
 * Generic JPA DAO that manages its own resource-local transactions and posts an OSGi event after
 * each committed change to a Named entity. Both collaborators arrive through the bind/unbind
 * methods, so either one can be null at any moment.
 */
public class JpaGenericDao<E extends BaseEntity> implements GenericDao<E> {

	private static final String OPEN_ENTITYATTRIBUTE_BLOCK = "(";
	private static final String CLOSE_ENTITYATTRIBUTE_BLOCK = ")";
	private static final String ADD_ENTITYATTRIBUTE_BLOCK = " AND ";

	protected final Logger log = Logger.getLogger(getClass());

	protected EntityManagerProvider entityManagerProvider;
	protected EventAdmin eventAdmin;
	protected final Class<E> type;
	protected final String typeName;

	
	/**
	 * Constructs the Dao with the Class of the given type.
	 */
	public JpaGenericDao(Class<E> type) {
		this.type = type;
		// Keeps only the simple class name, e.g. "be.wellalix.ibs6.ort.model.Report" gives "Report".
		// It is used as the entity name in JPQL and inside event topics.
		typeName = type.getName().substring( type.getName().lastIndexOf(".")+1 );
	}


	@Override
	public E get( Long id )
	{
		E baseEntity = getEntityManager().find( type, id );
		if ( baseEntity == null )
		{
			return null;
		}
		// Reloads state from the database so that an instance already cached in the persistence
		// context is not returned stale. OpenJPA's refresh skips an instance whose version is
		// unchanged, so it is evicted first: its relations too are read again, e.g. the statements
		// saved after a new account.
		getEntityManager().unwrap(OpenJPAEntityManager.class).evict(baseEntity);
		getEntityManager().refresh(baseEntity);
		return baseEntity;
	}
	
	@Override
   public void refresh(E e) {
		getEntityManager().refresh(e);
   }

	@Override
	public List<E> getAll()
	{
		log.debug( "Retrieving all " + typeName + "s");
		// The JPQL entity name is the simple class name, so this relies on entities keeping their
		// default entity name.
		TypedQuery<E> query = getEntityManager().createQuery("select e from " + typeName + " e", type);

		return query.getResultList();
	}

	@Override
	public void save( E entity )
	{
		log.debug( "Saving " + entity );

		getEntityManager().getTransaction().begin();

		try
		{
			String action = null;
			// isNew decides between merge for existing rows and persist for new ones.
			if ( !entity.isNew() )
			{
				getEntityManager().merge(entity);
				action = "UPDATED";
			}
			else
			{
				getEntityManager().persist(entity);
				action = "SAVED";
			}

			getEntityManager().getTransaction().commit();

			// The event is posted only after commit, so listeners never hear of a change that was
			// rolled back.
			raiseEvent(action, entity);

		}
		catch ( RuntimeException re )
		{
			log.error( re, re );
			throw re;

		}
		finally {
			// Rolls back only a transaction still open: a failed commit has already ended it, and
			// rolling that back would replace the commit's exception.
			if(getEntityManager().getTransaction().isActive() )
			{
				getEntityManager().getTransaction().rollback();
			}
		}

	}

	@Override
	public void remove( E entity )
	{
		log.debug( "Removing " + entity );

		getEntityManager().getTransaction().begin();

		try
		{
			// The name is read before the entity is removed so the event can still carry it.
			// Entities that are not Named raise no event.
			String name = null;
			if ( entity instanceof Named )
			{
				name = ((Named)entity).getName();
			}
			getEntityManager().remove(entity);
			getEntityManager().getTransaction().commit();

			if(name != null){
				raiseEvent("REMOVED",name);
			}

		}
		catch ( RuntimeException re )
		{
			log.error( re, re );
			throw re;

		}
		finally {
			if(getEntityManager().getTransaction().isActive() )
			{
				getEntityManager().getTransaction().rollback();
			}
		}
	}

	@SuppressWarnings("unchecked")
   protected List<E> getByFilterCriteria(String selectPart, FilterCriteria filterCriteria){
		List<Object> parameters = new ArrayList<Object>();
		// The returned query has a where clause only when criteria exist. That decides whether the
		// visibility filter starts with WHERE or AND, and it requires selectPart to join an alias
		// named bankaccount.
		String query = buildQueryAndFillParameters(selectPart, filterCriteria, parameters);

		// Only visible bank accounts are taken into account
		query  = query + (filterCriteria != null && filterCriteria.getCriteria().size() != 0 ? " AND (bankaccount.visible = true)" : " WHERE bankaccount.visible = true");

		if(log.isDebugEnabled()){
			log.debug("Query: " + query + " | with parameters " + parameters) ;
		}

		TypedQuery<E> jpaQuery = getEntityManager().createQuery(query, type);
		for(int i = 0; i< parameters.size(); i++){
			// Binds by 1-based position, matching the ?1, ?2 numbering produced by
			// buildQueryAndFillParameters.
			jpaQuery.setParameter(i+1, parameters.get(i));
		}

		return getResultListWithFilledValueDateIfEmpty(jpaQuery.getResultList());
	}

	/**
	 * Override this if your entity have a value date.
	 */
	protected List<E> getResultListWithFilledValueDateIfEmpty(List<E> resultList){
		return resultList;
	}

	/**
	 * This is used to build the query by filling a list of criteria but prepended
	 * by a select part.
	 * @param selectPart : used to prepend the result of this method
	 * @param filterCriteria : the list of criteria
	 * @param parameters : list where all parameters of the criteria will be kept. This object will be filled in during the
	 * building of the query.
	 */
	protected String buildQueryAndFillParameters(String selectPart, FilterCriteria filterCriteria, List<Object> parameters){
		if ( StringUtils.isBlank(selectPart) )
		{
			throw new IllegalArgumentException( "The select clause can not be null." );
		}

		// No criteria, just return the select part
		if ( filterCriteria == null || CollectionUtils.isEmpty(filterCriteria.getCriteria()) )
		{
			return selectPart;
		}

		// A non-null list is required whenever criteria exist, because each criterion adds its
		// values to it.
		if( CollectionUtils.isNotEmpty(filterCriteria.getCriteria()) && parameters == null )
		{
			throw new IllegalArgumentException( "The param list to store parameters can not be empty or null if a criterion is present." );
		}

		StringBuilder queryBuilder = new StringBuilder();
		queryBuilder.append( selectPart ).append(" where ");

		// Blocks follow the declaration order of EntityAttribute.values(). Parameters are appended
		// in that same order, so their list positions match the numbering done below. Example:
		// "where (A ? OR B ? ) AND (C ? )".
		boolean previousBlockMustBeCombined = false;
		// Adding EntityAttribute one by one: each EntityAttribute gets its own parenthesized block, blocks are joined with AND.
		for ( EntityAttribute entityAttribute : EntityAttribute.values() )
		{
			// If filter criteria contains criteria for this EntityAttribute. We use it.
			if( filterCriteria.hasCriteraForEntityAttribute(entityAttribute) )
			{
				if(previousBlockMustBeCombined){
					queryBuilder.append(ADD_ENTITYATTRIBUTE_BLOCK).append(OPEN_ENTITYATTRIBUTE_BLOCK);
				}else{
					queryBuilder.append(OPEN_ENTITYATTRIBUTE_BLOCK);
					previousBlockMustBeCombined = true;
				}
				boolean firstCriteria = true;
				for( Criterion criterion : filterCriteria.getCriteriaByEntityAttribute(entityAttribute) )
				{
					if(!firstCriteria){
						// Inside one block, every criterion after the first is prefixed by its own
						// logical operator name, for example "OR".
						queryBuilder.append(criterion.getLogicalOperation().name()).append(" ");
					}
					queryBuilder.append(criterion.getQueryClause()).append(" ");
					firstCriteria = false;
					parameters.addAll(criterion.getParameters());
				}
				queryBuilder.append(CLOSE_ENTITYATTRIBUTE_BLOCK);
			}
		}

		// Replace the ? in query by the ?index. JPA needs numbered positional parameters
		int start = queryBuilder.indexOf("?", 0);
		int index = 1;
		while(start > 0){
			// Puts the index right after each '?', so "a = ? and b = ?" becomes "a = ?1 and b =
			// ?2". The search resumes after the '?', so multi-digit indexes are stepped over.
			queryBuilder.insert(start + 1, index);
			start = queryBuilder.indexOf("?", start + 1);
			index = index +1;
		}

		return queryBuilder.toString();
	}

	protected EntityManager getEntityManager(){
		if( entityManagerProvider != null )
		{
			return entityManagerProvider.getEntityManager();
		}
		else
		{
			// Fails whenever no EntityManagerProvider is currently bound.
			throw new RuntimeException(
					"Unable to retrieve an EntityManager. No EntityManagerProvider was set.");
		}
	}

	private void raiseEvent(String action, E entity){
		if(entity instanceof Named)
		{
			String name = ( (Named) entity ).getName();

			raiseEvent(action,name);
		}
	}
	private void raiseEvent(String action, String name){
		if( eventAdmin != null )
		{
			log.debug("Raising event " + action + " for " + typeName + " (name:" + name +")" );
			Map<String, String> properties = new HashMap<String, String>();
			properties.put("NAME", name);

			// Topic example: "be/wellalix/ibs6/ort/Report/SAVED". postEvent delivers asynchronously.
			Event event = new Event("be/wellalix/ibs6/ort/" + typeName +"/" + action, properties);
			eventAdmin.postEvent(event);
		}
	}

	public synchronized void bindEventAdmin( EventAdmin eventAdmin ){
		this.eventAdmin = eventAdmin;
	}
	public synchronized void unbindEventAdmin( EventAdmin eventAdmin )
	{
		// Clears the field only when the service being unbound is the one held, so a replacement
		// bound first is kept.
		if( this.eventAdmin == eventAdmin )
		{
			this.eventAdmin = null;
		}
	}
	public synchronized void bindEntityManagerProvider( EntityManagerProvider provider )
	{
		this.entityManagerProvider = provider;
	}
	public synchronized void unbindEntityManagerProvider( EntityManagerProvider provider )
	{
		if( this.entityManagerProvider == provider )
		{
			this.entityManagerProvider = null;
		}
	}
}
