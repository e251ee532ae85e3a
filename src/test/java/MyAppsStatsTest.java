/*
 * Runs a stats program once on the example database, reading licence declarations from files under
 * example/dsls/. Every test then checks the XML that the program writes to /tmp/MyAppsStats.xml,
 * loaded once before the tests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Scanner;

import matrix.db.Context;
import matrix.db.Server;

import org.junit.BeforeClass;
import org.junit.Test;

public class MyAppsStatsTest
{
  private static String xml;

  @BeforeClass
  public static void runOnExample() throws Exception {
    // DSLSApi appends the environment name to this address, so Prod's declarations are read from
    // file:example/dsls/Prod.
    System.setProperty("dsls.url", "file:example/dsls/");
    Context context = new Context();
    Server.run(context, new Scanner(new File("example/data.mql"), "UTF-8"));
    // Deleting the earlier output ensures the assertions read the file written by this run.
    new File("/tmp/MyAppsStats.xml").delete();
    assertEquals(0, new MyAppsStats_mxJPO().mxMain(context, new String[0]));
    // Whitespace between tags is removed so that the expected XML can be matched as one string.
    xml = new String(Files.readAllBytes(Paths.get("/tmp/MyAppsStats.xml")), "UTF-8").replaceAll(">\\s+<", "><");
  }

  @Test
  public void writesTenantsWithUsersAndProducts() {
    assertTrue(xml, xml.contains("<tenants total=\"3\"><tenant name=\"Prod\"><users declared=\"2\"/><products total=\"2\">"
        + "<product associated=\"2\" description=\"Designer\" enrolled=\"5\" inuse=\"2\" name=\"DES\"/>"
        + "<product associated=\"1\" description=\"Simulator\" enrolled=\"2\" inuse=\"1\" name=\"SIM\"/></products></tenant>"
        + "<tenant name=\"Test\"><users declared=\"0\"/><products total=\"1\">"
        + "<product associated=\"0\" description=\"Designer\" enrolled=\"2\" inuse=\"0\" name=\"DES\"/></products></tenant>"
        + "<tenant name=\"Orphan\"><users declared=\"1\"/></tenant></tenants>"));
  }

  @Test
  public void leavesOutDeclaredTrigramThatIsNoProduct() {
    // The written XML must not mention XYZ anywhere.
    assertFalse(xml, xml.contains("XYZ"));
  }
}
