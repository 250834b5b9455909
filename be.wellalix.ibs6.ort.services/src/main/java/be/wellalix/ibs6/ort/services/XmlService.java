package be.wellalix.ibs6.ort.services;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.Date;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.stream.XMLStreamException;

/**
 * Maps XML to objects and back with JAXB, and loads account and statement XML into the database.
 */
public interface XmlService {

	/**
	 * The value is used verbatim as an event name, so any change alters what receivers must match
	 * on.
	 */
	public static final String IMPORT_FINISHED_EVENT = "be/isabel/ibs6/ort/import/FINISED";

	/**
	 * @param clazzesToBeBound - java classes which the created JAXBContext should have knowledge of
	 */
	JAXBContext createContext(Class<?>... clazzesToBeBound);

	/**
	 * <p>Retrieve an XML document from a file and map it to an object
	 * <br/> Uses XMLStream under the hood
	 * 
	 * @param xmlFile
	 * @param startElement - local name of the element to map; the first one found is mapped
	 * @param clazz - java class to which the object needs to be mapped
	 * @return ( pojo ) object mapped from the xml file
	 * @throws FileNotFoundException
	 * @throws FactoryConfigurationError
	 * @throws JAXBException
	 * @throws XMLStreamException
	 * @throws IOException
	 */
	Object xmlToObjectUseStream(File xmlFile, String startElement, Class<?> clazz) throws FileNotFoundException, FactoryConfigurationError, JAXBException, XMLStreamException, IOException;

	/**
	 * <p>Retrieve an XML document from an URL and map it to an object
	 * <br/> Uses XMLStream under the hood
	 * 
	 * @param xmlURL
	 * @param startElement - local name of the element to map; the first one found is mapped
	 * @param clazz - java class to which the object needs to be mapped
	 * @return ( pojo ) object mapped from the xml URL
	 * @throws FileNotFoundException
	 * @throws FactoryConfigurationError
	 * @throws JAXBException
	 * @throws XMLStreamException
	 * @throws IOException
	 */
	Object xmlToObjectUseStream(URL xmlURL, String startElement, Class<?> clazz) throws FileNotFoundException, FactoryConfigurationError, JAXBException, XMLStreamException, IOException ;


	/**
	 * Declares no checked exceptions, unlike the reading methods, so failures must surface
	 * unchecked.
	 */
	void objectToXML(File xmlFileOutput, Object pojo);

	/**
	 * <p>Retrieve an XML document from an URL and parse it's content
	 * to create and insert database entities.
	 * This behaviour can be implemented differently, depending on the xml type. 
	 * 
	 * For example:
	 * - if the xml document contains a collection of "<account>" nodes,
	 * the implementation of this method will persist the data into the {@link BankAccount} table.
	 * - if the xml document contains a collection of "<statement>" nodes, 
	 * the implementation of this method will persist the data into the {@link Statement}, {@link StatementDetail} and {@link StatementBalanceLine} table
	 * 
	 * @param xmlURL The URL which points to the file that contains the XML
	 */
	void parseAndPersistStatements(URL xmlURL);

	/**
	 * <p>Retrieve an XML document from an URL and parse it's content
	 * to create and insert database entities.
	 * This behaviour can be implemented differently, depending on the xml type. 
	 * 
	 * - if the xml document contains a collection of "<account>" nodes,
	 * the implementation of this method will persist the data into the {@link BankAccount} table.
	 * - if the xml document contains a collection of "<statement>" nodes, 
	 * the implementation of this method will persist the data into the {@link Statement}, {@link StatementDetail} and {@link StatementBalanceLine} table
	 * 
	 * @param xmlURL The URL which points to the file that contains the XML
	 */
	Map<Long, Date> parseAndPersistAccounts(URL xmlURL);

	/**
	 * Declares the same checked exceptions as the stream-based readers, so callers handle both
	 * alike.
	 */
	boolean containsElement(File xmlFile, String elementName)
			throws FileNotFoundException, JAXBException,
			XMLStreamException, IOException;

}
