package be.wellalix.ibs6.ort.platform.p2;

import be.wellalix.ibs6.ort.util.environment.IsabelEnvironment;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.core.ProvisionException;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.equinox.p2.engine.ProvisioningContext;
import org.eclipse.equinox.p2.engine.query.IUProfilePropertyQuery;
import org.eclipse.equinox.p2.engine.query.UserVisibleRootQuery;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.query.IQuery;
import org.eclipse.equinox.p2.query.IQueryResult;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.eclipse.equinox.p2.repository.IRepositoryManager;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRepositoryManager;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepositoryManager;

/**
 * The manager integrates the implementation of P2 features. It takes care of
 * coordinating P2 resources.
 */
public class ProvisioningContextManager {

	private final Logger log = Logger.getLogger(getClass()); 
	/**
	 * SELF selects the profile of the running installation.
	 */
	private final String profileId = IProfileRegistry.SELF; 
	
	/**
	 * Repository locations from IsabelEnvironment. Null until bindIsabelEnvironment runs, and then
	 * no extra repositories are added.
	 */
	private Collection<String> envRepositories;
	
	/**
	 * Set by the component runtime. Every method that reaches the agent needs it bound, or it
	 * fails with a NullPointerException.
	 */
	private IProvisioningAgent agent;
	private IProfileRegistry profileRegistry;
	private ProvisioningContext provisioningContext;
	
	/**
	 * Builds a new context on each call. The metadata list is built first, then the artifact list;
	 * each call first registers the environment repositories. If a repository manager service is
	 * missing, null is passed to the setter.
	 */
	public void initProvisioningContext() {
		provisioningContext = new ProvisioningContext(agent);
		provisioningContext.setMetadataRepositories(getMetadataRepositories());
		provisioningContext.setArtifactRepositories(getArtifactRepositories());
	}
	
	public IProvisioningAgent getAgent() {
		return agent;
	}
	
	public ProvisioningContext getProvisioningContext() {
		return provisioningContext;
	}
	
	/**
	 * Retrieve all the Installable Unit that have updates available.
	 * @return All the updates or an empty list if there are none.
	 */
	public Collection<IInstallableUnit> findsUpdates() {
		log.info( "Retrieving all the Installable Units that have updates available." );
		Collection<IInstallableUnit> result = new ArrayList<IInstallableUnit>();
		
		try {
			// Any exception here or below, including the IllegalStateException from
			// getProfileRegistry, is logged and the list is returned. It is empty if the failure
			// came early, or partial if it came during iteration.
			IProfile profile = getProfileRegistry().getProfile(profileId);
			log.debug( "Retrieved " + profile +" from the profile registry");
			if(profile == null) {
				return result;
			}
			
			// getProfileQuery never returns null, so the units returned are the profile's roots.
			IQuery<IInstallableUnit> query = getProfileQuery();
			if (query == null) {
				query = QueryUtil.createIUAnyQuery();
			}
			
			IQueryResult<IInstallableUnit> queryResult = profile.query(query, null);
			for(Iterator<IInstallableUnit> it = queryResult.iterator(); it.hasNext(); ) {
				final IInstallableUnit installableUnit = it.next();
				log.debug("Found update for InstallableUnit " + installableUnit.getId() );
				result.add(installableUnit);
			}
			return result;
		} catch(Exception e) {
			log.fatal(e, e);
		}
		return result;
	}
	
	/**
	 * Retrieve the user visible root installable units of the given profile.
	 * @param profile The id of the profile.
	 * @return The installed units, or an empty list if the profile is unknown.
	 */
	public Collection<IInstallableUnit> getInstalledIUs(String profile) {
		// Unlike findsUpdates, exceptions propagate here. An unknown profile gives an empty
		// modifiable list; a known one gives an unmodifiable set.
		IProfile thisProfile = getProfileRegistry().getProfile(profile);
		if (thisProfile == null) return new LinkedList<IInstallableUnit>();
		
		IQueryResult<IInstallableUnit> queryResult = thisProfile.query(new UserVisibleRootQuery(), null);
		return queryResult.toUnmodifiableSet();
	}
	
	/**
	 * Retrieve the current available metadata repository.
	 * @return All the available metadata repository.
	 */
	private URI[] getMetadataRepositories() {
		final IMetadataRepositoryManager metadataManager = (IMetadataRepositoryManager) agent.getService(IMetadataRepositoryManager.SERVICE_NAME);
		if (metadataManager == null) {
			log.warn("Unable to retrieve the IMetadataRepositoryManager");
			return null;
		}
		
		// Must run before getKnownRepositories so the environment repositories are part of the
		// list loaded below.
		addIorRepositories( metadataManager );
		URI[] repositories = metadataManager.getKnownRepositories(IRepositoryManager.REPOSITORIES_ALL);
		log.debug( "Found the IMetadataRepositories " + Arrays.toString(repositories) );

		// Only repositories that load are kept. For example, with 3 known repositories where 1
		// throws ProvisionException, a 2-element array is returned.
		List<URI> availableRepositories = new ArrayList<URI>();
		for (int i = 0; i < repositories.length; i++) {
			try {
				metadataManager.loadRepository(repositories[i], null);
				availableRepositories.add(repositories[i]);
			} catch (ProvisionException e) {
				log.error( "Failed to load the IMetadataRepository " + repositories[i],  e);
			}
		}
		log.debug( "Available metadata repositories: " + availableRepositories );
		return availableRepositories.toArray(new URI[availableRepositories.size()]);
	}
	
	/**
	 * Retrieve the current available artifact repository.
	 * @return All the available artifact repository.
	 */
	private URI[] getArtifactRepositories() {
		final IArtifactRepositoryManager artifactManager = (IArtifactRepositoryManager) agent.getService(IArtifactRepositoryManager.SERVICE_NAME);
		if (artifactManager == null) {
			log.warn("Unable to retrieve the IArtifactRepositoryManager");
			return null;
		}
		
		addIorRepositories( artifactManager );
		URI[] repositories = artifactManager.getKnownRepositories(IRepositoryManager.REPOSITORIES_ALL);
		log.debug( "Found the IArtifactRepositories: " + Arrays.toString(repositories) );

		List<URI> availableRepositories = new ArrayList<URI>();
		for (int i = 0; i < repositories.length; i++) {
			try {
				artifactManager.loadRepository(repositories[i], null);
				availableRepositories.add(repositories[i]);
			} catch (ProvisionException e) {
				log.error( "Failed to load the IArtifactRepository " + repositories[i], e);
			}
		}
		log.debug( "Available artifact repositories: " + availableRepositories );
		return availableRepositories.toArray(new URI[availableRepositories.size()]);
	}

	/**
	 * Register the ior repositories for the given repository manager
	 * @param manager The manager for which the repositories get registered.
	 */
	private void addIorRepositories(IRepositoryManager<?> manager) {
		// A null or empty collection adds nothing. A malformed URI stops the loop with a
		// RuntimeException; repositories added before it stay registered.
		if (CollectionUtils.isNotEmpty( envRepositories )) {
			for (String envRepository : envRepositories) {
				try {
					manager.addRepository(new URI(envRepository));
				} catch (URISyntaxException e) {
					log.error(e, e);
					throw new RuntimeException( "Failed to add the metadata repository " + envRepository, e);
				}
			}
			
		}
	}
	
	/**
	 * Retrieve the profile registry from the provisioning context.
	 * @return The installation profile registry for Isabel
	 */
	private IProfileRegistry getProfileRegistry() {
		// Fetched once and cached for the life of this object.
		if (profileRegistry == null) {
			log.trace("Retrieving the profile registry.");
			profileRegistry = (IProfileRegistry) agent.getService(IProfileRegistry.SERVICE_NAME);
			if (profileRegistry == null) {
				throw new IllegalStateException(
					"Provisioning system has not been initialized. Unable to retrieve the profile registry.");
			}
		}
		return profileRegistry;
	}
	
	/**
	 * Get an eclipse P2 query that retrieves the installable units marked as root in a profile.
	 */
	private IQuery<IInstallableUnit> getProfileQuery() {
		// Matches units whose root property has the string value "true".
		return new IUProfilePropertyQuery(IProfile.PROP_PROFILE_ROOT_IU, Boolean.TRUE.toString()); 
	}
	
	// DS Methods

	public void bindIProvisioningAgent(IProvisioningAgent agent) {
		this.agent = agent;
	}
	
	public void unbindIProvisioningAgent(IProvisioningAgent agent) {
		// Only clears the agent being unbound, so an unbind arriving after a new bind keeps the
		// replacement.
		if (this.agent == agent)
			this.agent = null;
	}
	
	public void bindIsabelEnvironment( IsabelEnvironment isabelEnvironment ) {
		// The collection is taken at bind time. Unbind leaves it in place.
		envRepositories = isabelEnvironment.getP2Repositories();
	}
	
	public void unbindIsabelEnvironment( IsabelEnvironment isabelEnvironment ) {
	}
}
