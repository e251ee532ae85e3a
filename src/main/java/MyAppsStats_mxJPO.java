/*
 * Gathers usage metrics for each tenant inside one read-only transaction and writes them as XML to
 * /tmp/MyAppsStats.xml. For each platform environment, mxMain counts Has Members links with
 * countUsers, feeds license availability from DSLS and the MyApps product assignation into an
 * AvailabilityEnvironment, and records one ProductStats for each license whose trigram matches a
 * fetched product. It then adds, as tenants with a user count and no products, the work-unit
 * environments that no platform names as its linked environment. The transaction is committed
 * before generateXML turns the collected TenantStats list into the document.
 */
import com.dassault_systemes.i3dx.appsmodel.collections.Assignation;
import com.dassault_systemes.i3dx.appsmodel.licenses.Availability;
import com.dassault_systemes.i3dx.appsmodel.licenses.AvailabilityEnvironment;
import com.dassault_systemes.i3dx.appsmodel.licenses.DSLSApi;
import com.dassault_systemes.i3dx.appsmodel.licenses.License;
import com.dassault_systemes.i3dx.appsmodel.matrix.MQLCommand;
import com.dassault_systemes.i3dx.appsmodel.matrix.Matrix;
import com.dassault_systemes.i3dx.appsmodel.matrix.admin.Product;
import com.dassault_systemes.i3dx.appsmodel.matrix.mql.factory.MQLFactory;
import com.dassault_systemes.i3dx.appsmodel.matrix.mql.factory.MQLStatement;
import com.dassault_systemes.i3dx.appsmodel.model.ComputingEnvironment;
import com.dassault_systemes.i3dx.appsmodel.model.util.ComputingEnvironmentUtil;
import com.dassault_systemes.i3dx.appsmodel.model.util.ProductUtil;
import com.dassault_systemes.i3dx.appsmodel.util.UserRoleServices;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import matrix.db.Context;
import matrix.util.MatrixException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MyAppsStats_mxJPO
{
  // class to store tenant metrics
  public class TenantStats
  {
    /**
     * For platform tenants this is the platform itself; for orphan tenants it is the work unit.
     * Either way, its name becomes the tenant name in the XML.
     */
    public ComputingEnvironment environment;
    /**
     * Number of Has Members links from the environment, or 0 when countUsers could not parse the
     * count.
     */
    public int users;
    /**
     * mxMain fills this list after construction; it stays empty for orphan work units, and
     * generateXML then writes no products element.
     */
    public List<ProductStats> products;

    public TenantStats(ComputingEnvironment environment, int users) {
      this.environment = environment;
      this.users = users;
      this.products = new ArrayList<ProductStats>(); 
    }
  }

  // class to store product metrics
  public class ProductStats
  {
    public Product product;
    public int total;
    /**
     * inuse is written to both the inuse and the associated attributes, while free is not written
     * to the XML.
     */
    public int inuse;
    public int free;

    public ProductStats(Product product, int total, int inuse, int free) {
      this.product = product;
      this.total = total;
      this.inuse = inuse;
      this.free = free;
    }
  }

  /**
   * Set only from the first argument, so verbose output needs "-v" in the first position; any
   * other first argument leaves the flag false.
   */
  public boolean trace = false;

  private void log(String message) {
    if (trace) { System.out.println(message); }
  }

  /**
   * Returns 0 from every run that completes, even when the XML cannot be written, because
   * generateXML handles its own parser and transformer exceptions. Matrix errors propagate through
   * the declared throws clause.
   */
  @SuppressWarnings("unchecked")
  public int mxMain(Context context, String[] arglist) throws Exception
  {
    // check for debug flag
    if (arglist.length > 0) {
      trace = arglist[0].equals("-v");
      log("Verbose mode enabled");
    }

    // openning a transaction (even readonly)...
    final Matrix matrix = new Matrix(context);
    // Opened before any fetch so that every query below reads within the same transaction; it is
    // committed just before the XML is built.
    matrix.beginTransactionReadOnly();
    log("Transaction started");

    // fetch computing environments for all
    List<ComputingEnvironment> environments = ComputingEnvironmentUtil.fetchAll(matrix);
    Map<String, ComputingEnvironment> wus = ComputingEnvironmentUtil.filter(ComputingEnvironmentUtil.toMap(environments), ComputingEnvironment.Type.WU);
    log("Environments fetched");

    // fetch products...
    Map<Product, Product> products = ProductUtil.fetch(matrix, null, false, false);
    log("Products fetched");

    // fetch license assignation from myapps
    // fetch licenses declarations from dsls
    // merge results

    Set<String> linkedEnvironments = new HashSet<String>();
    // Filled first with platforms in environment order, then with orphan work units in the
    // iteration order of the wus map.
    List<TenantStats> tenants = new ArrayList<TenantStats>();

    for (ComputingEnvironment ce : environments) {
      log("Handle environment " + ce);

      // Environments that are not platforms add nothing in this loop; work units are handled only
      // by the orphan pass below.
      if (ce.isPlatform()) {
        log("\tThis is a platform environment");

        // count users for this computing environment

        log("\tCount users on platform " + ce);
        int usercount = countUsers(matrix, ce);
        log("\tCounted " + usercount + " on this platform");
        
        // declared licenses on this platform
        log("\tFetch license assignation in MyApps");
        // Assignation is requested for every fetched product name on this platform.
        Assignation assignation = UserRoleServices.getProducts(matrix, ProductUtil.toNames(products.keySet()), ce.getName());
        log("\tLicenses assignation in MyApps fetched");

        log("\tFetch license availability from DSLS");
        AvailabilityEnvironment availenv = new AvailabilityEnvironment(ce.getName());
        // The availability object receives the DSLS data first and the MyApps assignation second
        // before get() is read, and the entries of get() decide which products are listed.
        availenv.hydrate(DSLSApi.environment(matrix, ce.getName()));
        availenv.hydrate(assignation);
        log("\tFetched license availability from DSLS");

        TenantStats tenant = new TenantStats(ce, usercount);
        tenants.add(tenant);

        for (Map.Entry<License, Availability> entry : availenv.get().entrySet()) {          
          License license = entry.getKey();
          Availability availability = entry.getValue();
          // The lookup key is a new Product built from the license trigram, so a hit depends on
          // Product equality matching that key to a fetched product. On a miss the license is
          // dropped, and the message appears only in verbose mode.
          Product product = products.get(new Product(license.getTrigram()));
          if (product != null) {
            tenant.products.add(new ProductStats(product, availability.getTotal(), availability.getInuse(), availability.getFree()));
          } else {
            log("\tERROR: Product " + license.getTrigram() + " found in DSLS but not in MyApps");
          }
        }

        // Records the linked work-unit name so that the next loop treats every other work unit as
        // an orphan tenant.
        if ((ce.getLinkedEnvironment() != null) && (!ce.getLinkedEnvironment().isEmpty())) {
          linkedEnvironments.add(ce.getLinkedEnvironment());
        }
      }

      log("Done environment " + ce);
    }

    // we need to handle standalone (orphan) wu environments
    for (Map.Entry<String, ComputingEnvironment> entry : wus.entrySet()) {
      String wu = entry.getKey();
      ComputingEnvironment environment = entry.getValue();
      // The key of the wus map is compared with the linked names, so a work unit counts as an
      // orphan when its key equals no platform's linked-environment string.
      if (!linkedEnvironments.contains(wu)) {
        log("Handle orphan wu environment " + environment);
        // count users for this computing environment
        log("\tCount users on wu environment " + environment);
        int usercount = countUsers(matrix, environment);
        log("\tCounted " + usercount + " on this wu");
        tenants.add(new TenantStats(environment, usercount));
        log("\tDone orphan wu environment " + environment);
      }
    }

    // close db transaction
    matrix.commit();
    log("Transaction committed");

    // generate XML
    generateXML(tenants);
        
    return 0;
  }

  /**
   * Formats the current time with the JVM default locale and the default date and time styles.
   */
  public String	getCurrentDate() {
    Date date = new Date();
    DateFormat formatter = DateFormat.getDateTimeInstance();
    
    return formatter.format(date);
  }

  /**
   * Evaluates "count TRUE" over the expansion of the environment along Has Members, which counts
   * the connected objects. Integer.parseInt accepts only an optional sign and digits, so any other
   * output prints a message and yields 0, the same value as an environment with no members.
   */
  public int countUsers(Matrix matrix, ComputingEnvironment ce) throws MatrixException {
    MQLFactory mql = new MQLFactory();
    MQLStatement statement = mql.evaluate()
                           .expression("count TRUE")
                           .on().criteria().expand(mql.expand()
                               .businessobject(mql.businessobject(ce))
                               .from().relationship("Has Members")).build();
    String result = MQLCommand.execute(matrix.getContext(), statement);
    
    try { return Integer.parseInt(result); }
    catch (NumberFormatException e) { System.out.println("Unable to parse count result " + e.getMessage()); }

    return 0;
  }

  /**
   * Builds a metrics element with pod "MyApps" and a tenants element carrying the tenant count.
   * Each tenant gets a users element and, when it has products, a products element with one
   * product per ProductStats. An empty tenant list still writes a document with total "0".
   */
  public void generateXML(List<TenantStats> tenants) {
    try {
      if (tenants.isEmpty()) { log("Database contains no tenant"); }

      DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
      DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

      Document document = docBuilder.newDocument();
      // root element
      Element rootElement = document.createElement("metrics");
      rootElement.setAttribute("pod", "MyApps");
      document.appendChild(rootElement);

      // tenants
      Element tenantsElement = document.createElement("tenants");

      Attr total = document.createAttribute("total");
      total.setValue(String.valueOf(tenants.size()));
      tenantsElement.setAttributeNode(total);
      
      rootElement.appendChild(tenantsElement);

      // each tenant
      for (TenantStats tenant : tenants) {

        Element tenantElement = document.createElement("tenant");
        Attr tenantName = document.createAttribute("name");
        tenantName.setValue(tenant.environment.getName());
        tenantElement.setAttributeNode(tenantName);
        tenantsElement.appendChild(tenantElement);

        Element usersElement = document.createElement("users");
        Attr declared = document.createAttribute("declared");
        declared.setValue(Integer.toString(tenant.users));
        usersElement.setAttributeNode(declared);
        tenantElement.appendChild(usersElement);

        if (!tenant.products.isEmpty()) {
          Element productsElement = document.createElement("products");
          tenantElement.appendChild(productsElement);

          Attr ptotal = document.createAttribute("total");
          ptotal.setValue(String.valueOf(tenant.products.size()));
          productsElement.setAttributeNode(ptotal);
  
          for (ProductStats product : tenant.products) {          
            Element productElement = document.createElement("product");
            
            Attr description = document.createAttribute("description");
            description.setValue(product.product.getTitle());
            productElement.setAttributeNode(description);
            
            Attr enrolled = document.createAttribute("enrolled");
            // "enrolled" comes from the total field, the declared count.
            enrolled.setValue(Integer.toString(product.total));
            productElement.setAttributeNode(enrolled);
            
            Attr inuse = document.createAttribute("inuse");
            inuse.setValue(Integer.toString(product.inuse));
            productElement.setAttributeNode(inuse);
            
            Attr associated = document.createAttribute("associated");
            // Takes the same inuse value as the attribute above, so the two attributes always
            // agree.
            associated.setValue(Integer.toString(product.inuse));
            productElement.setAttributeNode(associated);
            
            Attr productName = document.createAttribute("name");
            productName.setValue(product.product.getName());
            productElement.setAttributeNode(productName);
      
            productsElement.appendChild(productElement);
          }
        }
      }
      
      // write the content into xml file
      TransformerFactory transformerFactory = TransformerFactory.newInstance();
      Transformer transformer = transformerFactory.newTransformer();
      DOMSource source = new DOMSource(document);
      // The path is fixed, so each run overwrites the previous file.
      StreamResult result = new StreamResult(new File("/tmp/MyAppsStats.xml"));

      // pretty output
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");

      transformer.transform(source, result);
      
      System.out.println("Result has been saved in /tmp/MyAppsStats.xml");
    } catch (ParserConfigurationException | TransformerException e) {
      System.out.println("Exception " + e.getMessage());
      e.printStackTrace();
    }
    
  }

}
