package com.meltatra.ias.admin.servermodel;

import com.meltatra.ias.admin.common.ObjectNames;
import com.meltatra.ias.admin.common.exception.AFException;
import com.meltatra.ias.admin.common.exception.AFTargetNotFoundException;
import com.meltatra.ias.admin.servermodel.beans.ConfigComponentBean;
import com.meltatra.ias.admin.servermodel.beans.DeployedApplicationComponentBean;
import com.meltatra.ias.admin.servermodel.beans.DeployedEJBModuleComponentBean;
import com.meltatra.ias.admin.servermodel.beans.DeployedWebModuleComponentBean;
import com.meltatra.ias.admin.servermodel.beans.HttpService;
import com.meltatra.ias.admin.servermodel.beans.ORBComponentBean;
import com.meltatra.ias.admin.servermodel.beans.SecurityServiceComponentBean;
import com.meltatra.ias.admin.servermodel.beans.ServerComponent;
import com.meltatra.ias.admin.servermodel.controllers.Controller;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Admin view of one server instance: its configuration elements and the components deployed to
 * it. A deployed component is an element holding its location, enabled state and the settings
 * given; its sub-components (the modules of an application, the servlets of a web module, the
 * beans of an EJB module) are elements below it, named from the deployment descriptors of the
 * archive or directory. The model reads them where it runs, so upload changes nothing; verify and
 * precompileJsp ask for work the configuration has no part in.
 */
public class AppServerInstance extends ServerComponent {

    /** component type of exportClientStubs for an application (1003 is an EJB module) */
    private static final int APPLICATION = 1001;

    private static final String WEB_XML = "WEB-INF/web.xml";
    private static final String EJB_JAR_XML = "META-INF/ejb-jar.xml";
    private static final String APPLICATION_XML = "META-INF/application.xml";

    /** the types of sub-components, removed with their component */
    private static final String[] SUB_COMPONENT_TYPES =
        {"web-module", "ejb-module", "servlet", "entity-bean", "session-bean"};

    public AppServerInstance(String mbeanName, String componentId) {
        super(mbeanName, componentId);
    }

    /**
     * No controller exists for this component, so callers always receive null.
     */
    public Controller getController() {
        return null;
    }

    public String getIIOPClusterConfig() throws AFException {
        return (String) getAttribute("iiopClusterConfig");
    }

    /**
     * Adds endpoint ID (HOST and PORT, which may be null) to the IIOP server instance
     * SERVERINSTANCE, created when missing; an existing endpoint is an error.
     */
    public void createIIOPEndpoint(String serverInstance, String id, String host, String port)
        throws AFException {
        // The IIOP server instance is created with no attributes when absent, so the first
        // endpoint also creates its parent.
        ObjectName server = getSubComponentName("iiop-server-instance", serverInstance);
        if (!getContextHolder().isRegistered(server)) {
            getContextHolder().create(server, new AttributeList());
        }
        AttributeList attrs = new AttributeList();
        attrs.add(new Attribute("host", host));
        // Host is always set, even to null. Port is left out entirely when null.
        if (port != null) {
            attrs.add(new Attribute("port", port));
        }
        getContextHolder().create(
            ObjectNames.getSubComponentObjectName(server, "iiop-endpoint", id), attrs);
    }

    public ConfigComponentBean getSessionManager() throws AFException {
        return (ConfigComponentBean) getElement(ConfigComponentBean.class, "session-manager");
    }

    public ConfigComponentBean getManagerProperties() throws AFException {
        return (ConfigComponentBean) getElement(ConfigComponentBean.class, "manager-properties");
    }

    public ConfigComponentBean getStoreProperties() throws AFException {
        return (ConfigComponentBean) getElement(ConfigComponentBean.class, "store-properties");
    }

    public ConfigComponentBean getPersistenceStore() throws AFException {
        return (ConfigComponentBean) getElement(ConfigComponentBean.class, "persistence-store");
    }

    public SecurityServiceComponentBean getSecurityService() throws AFException {
        return (SecurityServiceComponentBean) getElement(SecurityServiceComponentBean.class,
            "security-service");
    }

    public ORBComponentBean getORBComponent() throws AFException {
        return (ORBComponentBean) getElement(ORBComponentBean.class, "orb");
    }

    public HttpService getHttpService() throws AFException {
        return (HttpService) getElement(HttpService.class, "http-service");
    }

    /**
     * Adds user NAME to the file realm; an existing user is an error.
     */
    public void addUser(String name, String password, String[] groups) throws AFException {
        // Groups must be non-null; an empty array stores groups as "".
        getContextHolder().create(getFileUserName(name), getUserAttributes(password, groups));
    }

    /**
     * Sets password and groups of user NAME of the file realm; a missing user is an error.
     */
    public void updateUser(String name, String password, String[] groups) throws AFException {
        getContextHolder().setAttributes(getFileUserName(name),
            getUserAttributes(password, groups));
    }

    /**
     * Creates the lifecycle module NAME run by class CLASSNAME; an existing one is an error.
     */
    public void createLifeCycleModule(String name, String className) throws AFException {
        getContextHolder().create(getSubComponentName("lifecycle-module", name), "className", className);
    }

    public ConfigComponentBean getLifeCycleModule(String name) throws AFException {
        return (ConfigComponentBean) getExistingBean(ConfigComponentBean.class,
            getSubComponentName("lifecycle-module", name), name);
    }

    /**
     * @return the stand-alone web module NAME, or null when none is deployed
     */
    public DeployedWebModuleComponentBean getDeployedWebModule(String name) throws AFException {
        ObjectName module = getSubComponentName("web-module", name);
        if (!getContextHolder().isRegistered(module)) {
            return null;
        }
        DeployedWebModuleComponentBean bean =
            new DeployedWebModuleComponentBean(module.toString(), name, true);
        bean.setContextHolder(getContextHolder());
        return bean;
    }

    /**
     * @return the application NAME, or null when none is deployed
     */
    public DeployedApplicationComponentBean getDeployedApplication(String name)
        throws AFException {
        return (DeployedApplicationComponentBean) getDeployed(
            DeployedApplicationComponentBean.class, "j2ee-application", name);
    }

    /**
     * @return the stand-alone EJB module NAME, or null when none is deployed
     */
    public DeployedEJBModuleComponentBean getDeployedEJBModule(String name) throws AFException {
        return (DeployedEJBModuleComponentBean) getDeployed(
            DeployedEJBModuleComponentBean.class, "ejb-module", name);
    }

    public boolean deployApplication(String path, String name, boolean enabled,
        String virtualServers, boolean force, boolean verify, boolean precompileJsp,
        boolean upload, String availabilityEnabled) throws AFException {
        // upload is ignored; the model reads the path where it lies.
        return deployApplicationDirectory(path, name, enabled, virtualServers, force, verify,
            precompileJsp, availabilityEnabled);
    }

    /**
     * Deploys the application at PATH (archive or directory) with the web and EJB modules its
     * META-INF/application.xml lists.
     */
    public boolean deployApplicationDirectory(String path, String name, boolean enabled,
        String virtualServers, boolean force, boolean verify, boolean precompileJsp,
        String availabilityEnabled) throws AFException {
        // Checked before anything else so a wrong path creates no element.
        File location = getLocation(path);
        // Read before the component is created, so an unreadable archive leaves nothing behind. A
        // missing application.xml yields no modules, but the component is still created.
        byte[] applicationXml = readEntry(location, APPLICATION_XML);
        AttributeList attrs = getDeployAttributes(location, enabled, availabilityEnabled);
        attrs.add(new Attribute("virtualServers", virtualServers));
        // With force, an existing application and all its sub-components are removed first.
        ObjectName application = createComponent("j2ee-application", name, attrs, force);

        // Each web module is named by its web-uri. contextRoot is null when the entry has no
        // context-root.
        List webs = getElements(applicationXml, "web");
        for (int i = 0; i < webs.size(); i++) {
            Element web = (Element) webs.get(i);
            String uri = getText(web, "web-uri");
            AttributeList moduleAttrs = new AttributeList();
            moduleAttrs.add(new Attribute("contextRoot", getText(web, "context-root")));
            ObjectName module =
                ObjectNames.getSubComponentObjectName(application, "web-module", uri);
            getContextHolder().create(module, moduleAttrs);
            // The servlets come from the module's own WEB-INF/web.xml.
            createServlets(module, readModuleEntry(location, uri, WEB_XML));
        }
        // Only module entries with an ejb child become EJB modules; other kinds of module entries
        // are skipped.
        List modules = getElements(applicationXml, "module");
        for (int i = 0; i < modules.size(); i++) {
            String uri = getText((Element) modules.get(i), "ejb");
            if (uri != null) {
                ObjectName module =
                    ObjectNames.getSubComponentObjectName(application, "ejb-module", uri);
                getContextHolder().create(module, new AttributeList());
                createBeans(module, readModuleEntry(location, uri, EJB_JAR_XML));
            }
        }
        return true;
    }

    public boolean deployWarModule(String path, String name, String contextRoot,
        boolean enabled, String virtualServers, boolean force, boolean verify,
        boolean precompileJsp, boolean upload, String availabilityEnabled) throws AFException {
        return deployWarModuleDirectory(path, name, contextRoot, enabled, virtualServers, force,
            verify, precompileJsp, availabilityEnabled);
    }

    /**
     * Deploys the web module at PATH (archive or directory) with the servlets of its
     * WEB-INF/web.xml.
     */
    public boolean deployWarModuleDirectory(String path, String name, String contextRoot,
        boolean enabled, String virtualServers, boolean force, boolean verify,
        boolean precompileJsp, String availabilityEnabled) throws AFException {
        File location = getLocation(path);
        // Read before creating the component, for the same reason as applications.
        byte[] webXml = readEntry(location, WEB_XML);
        AttributeList attrs = getDeployAttributes(location, enabled, availabilityEnabled);
        attrs.add(new Attribute("contextRoot", contextRoot));
        attrs.add(new Attribute("virtualServers", virtualServers));
        createServlets(createComponent("web-module", name, attrs, force), webXml);
        return true;
    }

    public boolean deployEJBJarModule(String path, String name, boolean force, boolean verify,
        boolean upload, String availabilityEnabled) throws AFException {
        return deployEJBJarModuleDirectory(path, name, force, verify, availabilityEnabled);
    }

    /**
     * Deploys the EJB module at PATH (archive or directory) with the entity and session beans of
     * its META-INF/ejb-jar.xml.
     */
    public boolean deployEJBJarModuleDirectory(String path, String name, boolean force,
        boolean verify, String availabilityEnabled) throws AFException {
        File location = getLocation(path);
        byte[] ejbJarXml = readEntry(location, EJB_JAR_XML);
        // Stand-alone EJB modules are always stored as enabled.
        createBeans(createComponent("ejb-module", name,
            getDeployAttributes(location, true, availabilityEnabled), force), ejbJarXml);
        return true;
    }

    public boolean deployConnectorModule(String path, String name, boolean force,
        boolean verify, boolean upload) throws AFException {
        return deployConnectorModuleDirectory(path, name, force, verify);
    }

    public boolean deployConnectorModuleDirectory(String path, String name, boolean force,
        boolean verify) throws AFException {
        // No descriptor is read; only the location is checked. The module is always enabled, with
        // no availability setting.
        createComponent("connector-module", name,
            getDeployAttributes(getLocation(path), true, null), force);
        return true;
    }

    /**
     * Writes TARGETDIR/NAMEClient.jar holding the deployment descriptors of the deployed
     * application (TYPE 1001) or EJB module (TYPE 1003) NAME.
     * @return the path of the JAR
     */
    public String exportClientStubs(String name, int type, String targetDir) throws AFException {
        // Any type other than 1001 is looked up as an EJB module.
        ObjectName component = getSubComponentName(
            type == APPLICATION ? "j2ee-application" : "ejb-module", name);
        if (!getContextHolder().isRegistered(component)) {
            throw new AFTargetNotFoundException("Not deployed: " + name);
        }
        File dir = new File(targetDir);
        if (!dir.isDirectory()) {
            throw new AFException("No such directory: " + targetDir);
        }
        // This is the absolute location stored at deploy time.
        File location = new File((String) getContextHolder().getAttribute(component, "location"));
        // An existing JAR of that name is overwritten.
        File jar = new File(dir, name + "Client.jar");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(jar))) {
            String[] entries = {APPLICATION_XML, EJB_JAR_XML};
            for (int i = 0; i < entries.length; i++) {
                // Missing descriptors are skipped, so the JAR may hold one entry or none. An
                // AFException from reading still closes the stream.
                byte[] descriptor = readEntry(location, entries[i]);
                if (descriptor != null) {
                    out.putNextEntry(new ZipEntry(entries[i]));
                    out.write(descriptor);
                }
            }
        } catch (IOException e) {
            throw new AFException("Cannot write " + jar + ": " + e.getMessage());
        }
        return jar.getPath();
    }

    private ServerComponent getElement(Class beanClass, String type) throws AFException {
        // Elements the instance has once carry no name key and are named by their type.
        return getBean(beanClass, getSubComponentName(type, null), type);
    }

    private ServerComponent getDeployed(Class beanClass, String type, String name)
        throws AFException {
        ObjectName component = getSubComponentName(type, name);
        if (!getContextHolder().isRegistered(component)) {
            return null;
        }
        return getBean(beanClass, component, name);
    }

    private ObjectName getFileUserName(String name) {
        // Users live below the auth realm named "file".
        return ObjectNames.getSubComponentObjectName(
            getSubComponentName("auth-realm", "file"), "file-user", name);
    }

    private AttributeList getUserAttributes(String password, String[] groups) {
        AttributeList attrs = new AttributeList();
        attrs.add(new Attribute("password", password));
        // Joined with commas, e.g. {"a","b"} gives "a,b".
        attrs.add(new Attribute("groups", String.join(",", groups)));
        return attrs;
    }

    private File getLocation(String path) throws AFException {
        // Made absolute so the stored location doesn't depend on the working directory.
        File location = new File(path).getAbsoluteFile();
        if (!location.exists()) {
            throw new AFException("No such file or directory: " + path);
        }
        return location;
    }

    private AttributeList getDeployAttributes(File location, boolean enabled,
        String availabilityEnabled) {
        AttributeList attrs = new AttributeList();
        attrs.add(new Attribute("location", location.getPath()));
        // Stored as the string "true" or "false".
        attrs.add(new Attribute("enabled", String.valueOf(enabled)));
        if (availabilityEnabled != null) {
            attrs.add(new Attribute("availabilityEnabled", availabilityEnabled));
        }
        return attrs;
    }

    /**
     * Creates the component element TYPE NAME; one deployed before is an error, or with FORCE
     * is removed first with its sub-components.
     */
    private ObjectName createComponent(String type, String name, AttributeList attrs,
        boolean force) throws AFException {
        ObjectName component = getSubComponentName(type, name);
        if (getContextHolder().isRegistered(component)) {
            if (!force) {
                throw new AFException("Already deployed: " + name);
            }
            // The old element tree is removed before the new element is created under the same
            // name.
            removeComponent(component);
        }
        getContextHolder().create(component, attrs);
        return component;
    }

    private void removeComponent(ObjectName component) throws AFException {
        // For each sub-component type, the name "*" gives the pattern of all of them below this
        // component. The recursion removes children before their parent, so the servlets of an
        // application's web modules go first.
        for (int i = 0; i < SUB_COMPONENT_TYPES.length; i++) {
            Iterator subComponents = getContextHolder().queryNames(
                ObjectNames.getSubComponentObjectName(component, SUB_COMPONENT_TYPES[i], "*"))
                .iterator();
            while (subComponents.hasNext()) {
                removeComponent((ObjectName) subComponents.next());
            }
        }
        getContextHolder().remove(component);
    }

    private void createServlets(ObjectName module, byte[] webXml) throws AFException {
        createSubComponents(module, "servlet", getElements(webXml, "servlet"), "servlet-name");
    }

    private void createBeans(ObjectName module, byte[] ejbJarXml) throws AFException {
        // Entity beans first, then session beans, both named by ejb-name.
        createSubComponents(module, "entity-bean", getElements(ejbJarXml, "entity"), "ejb-name");
        createSubComponents(module, "session-bean", getElements(ejbJarXml, "session"),
            "ejb-name");
    }

    /**
     * Creates an element TYPE below PARENT for each of ELEMENTS, named by its NAMETAG.
     */
    private void createSubComponents(ObjectName parent, String type, List elements,
        String nameTag) throws AFException {
        for (int i = 0; i < elements.size(); i++) {
            // If the name tag is missing, the name is null and the element gets no name key.
            getContextHolder().create(ObjectNames.getSubComponentObjectName(parent, type,
                getText((Element) elements.get(i), nameTag)), new AttributeList());
        }
    }

    /**
     * @return the content of entry PATH of the archive or directory LOCATION, or null when it
     *         has none
     */
    private static byte[] readEntry(File location, String path) throws AFException {
        try {
            // A directory is read as an exploded archive; anything else is opened as a ZIP.
            if (location.isDirectory()) {
                File file = new File(location, path);
                return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
            }
            try (ZipFile zip = new ZipFile(location)) {
                ZipEntry entry = zip.getEntry(path);
                // Read fully while the ZipFile is still open.
                return entry == null ? null : zip.getInputStream(entry).readAllBytes();
            }
        } catch (IOException e) {
            throw new AFException("Cannot read " + location + ": " + e);
        }
    }

    /**
     * @return the content of entry PATH of the module URI of the application LOCATION, or null
     *         when the module has none
     */
    private static byte[] readModuleEntry(File location, String uri, String path)
        throws AFException {
        if (location.isDirectory()) {
            // In an exploded application, the module uri is a directory or archive below it.
            return readEntry(new File(location, uri), path);
        }
        // In an archive, the module is a nested archive entry. It is read whole into memory and
        // scanned with ZipInputStream, since ZipFile needs a file.
        byte[] module = readEntry(location, uri);
        if (module == null) {
            throw new AFException("No module " + uri + " in " + location);
        }
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(module))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                // Entry names are compared exactly, e.g. "WEB-INF/web.xml".
                if (entry.getName().equals(path)) {
                    return in.readAllBytes();
                }
            }
            // A module without the descriptor yields null, so no sub-components.
            return null;
        } catch (IOException e) {
            throw new AFException("Cannot read module " + uri + ": " + e);
        }
    }

    /**
     * @return the elements TAG of the XML document XML; none when XML is null
     */
    private static List getElements(byte[] xml, String tag) throws AFException {
        List elements = new ArrayList();
        if (xml == null) {
            return elements;
        }
        NodeList nodes;
        try {
            // A factory that does not know the feature below throws, which is reported as a parse
            // failure.
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // descriptors name their DTD by a URL, which is not fetched
            factory.setFeature(
                "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // Matches at any depth in document order, by tag name with no namespace handling.
            nodes = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml))
                .getElementsByTagName(tag);
        } catch (Exception e) {
            throw new AFException("Cannot parse deployment descriptor: " + e.getMessage());
        }
        for (int i = 0; i < nodes.getLength(); i++) {
            elements.add(nodes.item(i));
        }
        return elements;
    }

    /**
     * @return the trimmed text of the first element TAG inside ELEMENT, or null
     */
    private static String getText(Element element, String tag) {
        NodeList nodes = element.getElementsByTagName(tag);
        // Takes the first match at any depth, trimmed so whitespace around names in descriptors is
        // dropped.
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }
}
