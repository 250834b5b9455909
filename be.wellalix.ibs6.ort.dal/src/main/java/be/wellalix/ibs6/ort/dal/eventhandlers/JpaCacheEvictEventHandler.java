package be.wellalix.ibs6.ort.dal.eventhandlers;

import be.wellalix.ibs6.ort.dal.jpa.EntityManagerProvider;

import org.apache.log4j.Logger;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;

/**
 * Evicts the JPA cache when an event is received: only the given entity class
 * when the event has an "entity" property, otherwise everything.
 *
 */
public class JpaCacheEvictEventHandler implements EventHandler {

	private final Logger log = Logger.getLogger(getClass());
	
	private EntityManagerProvider entityManagerProvider;
	
	/** {@inheritDoc} */
	public void handleEvent(Event event) {
    	// Every exception is logged and none is rethrown, so a failed eviction never reaches the
    	// event sender. A provider that is not yet bound also ends up here.
    	try {
    		// The "entity" property must hold a Class. Any other type throws ClassCastException,
    		// and nothing is evicted.
    		Class<?> entity = (Class<?>) event.getProperty("entity");
    		
    		if (entity != null) {
    			entityManagerProvider.getEntityManagerFactory().getCache().evict(entity);
    		} else {
    			entityManagerProvider.getEntityManagerFactory().getCache().evictAll();
    		}
    		
    	} catch (Exception e) {
    		log.error("Failed to handle event " + event.getTopic() + " with properties " + event.getPropertyNames(), e);
    	}
	}

	/** invoked by OSGi. */
	public void bindEntityManagerProvider(EntityManagerProvider provider) {
		this.entityManagerProvider = provider;
	}
	
	/** invoked by OSGi. */
	public void unbindEntityManagerProvider(EntityManagerProvider provider) {
		// Cleared only when the same instance is unbound, so a later replacement binding is kept.
		if (entityManagerProvider == provider) {
			entityManagerProvider = null;
		}
	}

}
