/*
 * Tests a migration program on the example database. Each test loads example/data.mql, runs its
 * extra commands, and requires mxMain to return 0. It then checks the resulting Has Members links,
 * environment display names and person properties. Links are compared as sorted sets of
 * NAME|PERSON|ROLE lines, so their order does not matter.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Scanner;
import java.util.TreeSet;

import matrix.db.Context;
import matrix.db.Server;

import org.junit.Test;

public class MyAppsMigrationTest
{
  private static final String LINKS = "expand businessobject \"Computing Environment\" * * from relationship \"Has Members\"";

  // the example database, with the given commands run after it, once migrated
  private static Context migrate(String commands) throws Exception {
    Context context = new Context();
    Server.run(context, new Scanner(new File("example/data.mql"), "UTF-8"));
    // The extra commands run after the example data and before the migration; an empty string adds
    // none.
    Server.run(context, new Scanner(commands));
    assertEquals(0, new MyAppsMigration_mxJPO().mxMain(context, new String[0]));
    return context;
  }

  private static TreeSet<String> links(Context context) throws Exception {
    // Splits the expand output into lines and sorts them, which makes the comparison ignore link
    // order.
    return new TreeSet<String>(Arrays.asList(context.execute(LINKS).split("\n")));
  }

  @Test
  public void turnsOwnershipsAndPreferenceIntoLinks() throws Exception {
    Context context = migrate("");
    // frank was linked already and keeps his role; dave's "show,read" gives no role
    TreeSet<String> links = new TreeSet<String>(Arrays.asList("Prod|frank|ADMIN", "Prod|gina|MEMBRE", "Prod|alice|ADMIN", "Prod|bob|MEMBRE",
        "Prod|carol|DENIED", "Test|dave|", "Unit1|eve|MEMBRE", "Orphan|gina|MEMBRE"));
    assertEquals(links, links(context));
    // No ownership value is printed between revision and display name, so no ownership remains.
    // Unit1 and Orphan get the display name environment.wu.name, while Prod and Test keep none.
    assertEquals("Computing Environment|Prod|1|\nComputing Environment|Test|1|\n"
        + "Computing Environment|Unit1|1|environment.wu.name\nComputing Environment|Orphan|1|environment.wu.name",
        context.execute("temp query businessobject \"Computing Environment\" * * select ownership.access \"attribute[Display Name]\" dump |"));
    // An empty print means eve no longer holds the preference property.
    assertEquals("", context.execute("print person eve select property[preference_WHEREUSED].value dump"));

    // A second run must also return 0 and leave the links unchanged.
    assertEquals(0, new MyAppsMigration_mxJPO().mxMain(context, new String[0]));
    assertEquals(links, links(context));
  }

  @Test
  public void preferenceNamingNoWorkUnitIsDeletedWithoutLink() throws Exception {
    Context context = migrate("add person henry; modify person henry add property preference_WHEREUSED value Gone");
    // Henry's preference must be removed.
    assertEquals("", context.execute("print person henry select property[preference_WHEREUSED].value dump"));
    // The count of 8 equals the first test's links, so no link is added for henry.
    assertEquals(8, links(context).size());
  }

  @Test
  public void readsOwnershipsUnderHeaderEndingAtName() throws Exception {
    // with no revision the query's header ends right after the environment name
    Context context = migrate("add person ivy; add businessobject \"Computing Environment\" Bare \"\" \"Environment Type\" Platform;"
        + "modify businessobject \"Computing Environment\" Bare \"\" add ownership ivy_PRJ as \"read,show\"");
    // Owner project ivy_PRJ with read,show access must yield a MEMBRE link for person ivy on Bare.
    assertTrue(links(context).contains("Bare|ivy|MEMBRE"));
  }
}
