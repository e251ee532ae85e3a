/*
 * Migrates computing-environment membership in a Matrix database from ownership entries and person
 * properties to Has Members relationships. mxMain first loads every computing environment in a
 * short transaction and splits them into a platform map and a work-unit map. It then runs three
 * passes, each with its own commits: platforms get one link per ownership entry through
 * manageUsers, getUsers and parseByCE, and that ownership is removed; work units get a new display
 * name; and persons are linked to the work unit named in a property, which is then deleted.
 * Failures are ORed into a bit mask that becomes the exit status.
 */
import com.dassault_systemes.i3dx.appsmodel.matrix.MQLCommand;
import com.dassault_systemes.i3dx.appsmodel.matrix.MQLException;
import com.dassault_systemes.i3dx.appsmodel.matrix.Matrix;
import com.dassault_systemes.i3dx.appsmodel.matrix.mql.factory.MQLFactory;
import com.dassault_systemes.i3dx.appsmodel.matrix.mql.factory.MQLStatement;
import com.dassault_systemes.i3dx.appsmodel.model.ComputingEnvironment;
import com.dassault_systemes.i3dx.appsmodel.model.HasMembers;
import com.dassault_systemes.i3dx.appsmodel.model.Person;
import com.dassault_systemes.i3dx.appsmodel.model.util.ComputingEnvironmentUtil;
import com.dassault_systemes.i3dx.appsmodel.model.util.PersonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import matrix.db.Context;
import matrix.util.MatrixException;

public class MyAppsMigration_mxJPO
{
  /**
   * manageUsers matches access lists against these constants by exact string equality, so the same
   * rights in another order, or with spaces, match no constant.
   */
  public final static String ACCESS_ADMIN_CSV = "read,modify,changeowner,promote,demote,create,show";
  public final static String ACCESS_MEMBER_CSV = "read,show";
  public final static String ACCESS_DENIED_CSV = "read";

  /**
   * Pattern used to parse result of an MQL query such as:
   * print businessobject "Computing Environment" * select ownership.access dump |
   * which is by default 
   * businessobject Computing Environment Test
   *    ownership[-|<user>_PRJ|].access=read,show,modify
   * businessobject Computing Environment Production
   *    ownership[-|<user>_PRJ|].access=read,show
   */
  private static final Pattern computingEnvironmentPattern = Pattern.compile("^businessobject\\sComputing\\sEnvironment\\s+(\\S+).*$");
  /**
   * Matches a trimmed line such as "ownership[-|abc_PRJ|].access=read,show", capturing "abc" as
   * the user and "read,show" as the access list; the greedy user group backtracks to the last
   * "_PRJ|].access" on the line.
   */
  private static final Pattern ownershipPattern = Pattern.compile("^ownership\\[-\\|(.+)_PRJ\\|\\]\\.access\\s*=\\s*(.*)$");

  /**
   * Person property holding the name of the work unit environment the user belongs to.
   */
  private static final String PROPERTY_WHEREUSED_LICENSES = "preference_WHEREUSED";


  /**
   * Returns 0 when every pass succeeds, and otherwise exits the JVM with the mask as its status:
   * 0x02 means a platform commit failed, 0x04 a work-unit commit, 0x08 the user commit, and 0x10
   * means a Matrix or MQL exception stopped the run. Exceptions of other types propagate to the
   * caller.
   */
  public int mxMain(Context context, String[] args) throws Exception {
	int res = 0;
	
	if (!context.isConnected()) {
	  System.exit(1);
	  return 1;
	}

	final Matrix matrix = new Matrix(context);

	try {
	  matrix.beginTransactionReadWrite();
	  
	  Map<String, ComputingEnvironment> environments = ComputingEnvironmentUtil.toMap(ComputingEnvironmentUtil.fetchAll(matrix));
	  Map<String, ComputingEnvironment> platforms = ComputingEnvironmentUtil.filter(environments, ComputingEnvironment.Type.Platform);
	  Map<String, ComputingEnvironment> wus = ComputingEnvironmentUtil.filter(environments, ComputingEnvironment.Type.WU);
	  matrix.commit(); // dont need to keep it active
	  
	  // manage platform ownership and member as specific relationship
	  System.out.println("Handle platforms");
	  for (Map.Entry<String,ComputingEnvironment> entry : platforms.entrySet()) {
		String name = entry.getKey();
		ComputingEnvironment platform = entry.getValue();
    	System.out.println("Handle platform " + name);

    	// With one transaction per platform, a failed commit only sets 0x02 and the loop goes on
    	// to the next platform, while an exception leaves the loop and skips every later pass.
    	matrix.beginTransactionReadWrite();
	    manageUsers(matrix, platform);
	    if (!context.commitWithCheck()) { System.err.println("commit failed (platform " + name + ")"); res |= 0x02; }
	  }
	  System.out.println("Done handle platforms:" + res);
	  
	  // manage work unit pretty name
	  System.out.println("Handle wus");
	  for (Map.Entry<String,ComputingEnvironment> entry : wus.entrySet()) {
		String name = entry.getKey();
		ComputingEnvironment wu = entry.getValue();
    	System.out.println("Handle wu " + name);

    	matrix.beginTransactionReadWrite();
	    // Each work unit receives the same display-name string, which replaces whatever name it
	    // had.
	    wu.setDisplayName("environment.wu.name");
	    matrix.update(wu);
	    if (!context.commitWithCheck()) { System.err.println("commit failed (wu " + name + ")"); res |= 0x04; }
	  }
	  System.out.println("Done handle wus:" + res);

	  // manage WHERES USED -> Has Members
	  System.out.println("Handle users");
	  matrix.beginTransactionReadWrite();
	  List<Person> persons = PersonUtil.fetchAll(matrix);
	  for (Person person: persons) {
	    String wuname = PersonUtil.getPropertyValue(matrix, person, PROPERTY_WHEREUSED_LICENSES);
	    if ((wuname != null) && !wuname.isEmpty()) {
	      // The property value is used as a key into the work-unit map; if no work unit has that
	      // name, no link is made, but the property is still deleted below.
	      ComputingEnvironment wu = wus.get(wuname);
	      if (wu != null) {
	        HasMembers has = new HasMembers(person, wu);
	        // Skipping an existing link means a rerun creates no duplicate and keeps the role set
	        // earlier.
	        if (!matrix.exists(has)) {
	          has.setRole(HasMembers.Role.MEMBRE);
	          matrix.connect(has);
	        }
	      }
	      PersonUtil.deletePropertyValue(matrix, person, PROPERTY_WHEREUSED_LICENSES);
	    }
	  }
	  if (!matrix.commitWithCheck()) { System.err.println("commit failed (users)"); res |= 0x08; }
	  
	  System.out.println("Done " + res);
	}
	catch (MatrixException | MQLException e) { System.err.println("Exception: " + e.getMessage()); res |= 0x10; }
	
	if (res > 0) System.exit(res);
	return res;
  }

  /**
   * Turns each ownership entry of the environment into a Has Members link whose role comes from
   * the entry's access list, then removes that ownership. An access list that matches none of the
   * three constants leaves the role unset before connecting. Ownership is removed even when the
   * link already existed, so a rerun still clears leftover entries.
   */
  public static void manageUsers(Matrix matrix, ComputingEnvironment ce) throws MatrixException, MQLException {
    Map<String, String> users = getUsers(matrix, ce);

    for (Map.Entry<String, String> entry : users.entrySet()) {
      String access = entry.getValue();

      Person person = new Person(entry.getKey());
      HasMembers has = new HasMembers(person, ce);
      
      if (!matrix.exists(has)) {
        if (access.equals(ACCESS_ADMIN_CSV)) { has.setRole(HasMembers.Role.ADMIN); }
        if (access.equals(ACCESS_MEMBER_CSV)) { has.setRole(HasMembers.Role.MEMBRE); }
        if (access.equals(ACCESS_DENIED_CSV)) { has.setRole(HasMembers.Role.DENIED); }
        matrix.connect(has);
      }
      
      removeOwnership(matrix, ce, person.getName());
    }
  }

  /**
   * Runs a print query that selects ownership.access on this one business object and returns the
   * user-to-access map parsed under the object's name. It returns an empty map when no header has
   * that name, for instance when the name contains whitespace, because the header pattern keeps
   * only the first word.
   */
  public static Map<String, String> getUsers(Matrix matrix, ComputingEnvironment ce) throws MatrixException {
    MQLFactory mql = new MQLFactory();
    MQLStatement statement = mql.tempQuery(mql.businessobject(ce))
                           .select(mql.select().add("ownership.access"))
                           .build();
    String result = MQLCommand.execute(matrix.getContext(), statement);
    
    Map<String, Map<String, String>> parsed = parseByCE(result);

    if (parsed.containsKey(ce.getName())) { return parsed.get(ce.getName()); }
    
    return new HashMap<String, String>();
  }

  /**
   * Groups ownership lines under the most recent environment header. Lines are trimmed so that the
   * anchored patterns also match indented lines. A repeated header keeps its existing map, a
   * repeated user under one header keeps the last access list, and an ownership line seen before
   * any header is stored under a null key, which HashMap allows.
   */
  private static Map<String, Map<String, String>> parseByCE(String output) {
    Map<String, Map<String, String>> results = new HashMap<String, Map<String, String>>();
    String lastceName = null;
    Matcher matcher, matcherOwnership;

    String[] lines = output.trim().split("\n");
    for (String line: lines) {
      line = line.trim();
      matcher = computingEnvironmentPattern.matcher(line);
      matcherOwnership = ownershipPattern.matcher(line);
      if (matcher.find()) {
        // The group takes the first word after the type, so a header like "businessobject Computing
        // Environment Test rev" yields "Test", as does one that ends right after the name.
        lastceName = matcher.group(1);
        if (!results.containsKey(lastceName)) { results.put(lastceName, new HashMap<String, String>()); }
      } else if (matcherOwnership.find()) {
        String username = matcherOwnership.group(1);
        String access = matcherOwnership.group(2);
        if (!results.containsKey(lastceName)) { results.put(lastceName, new HashMap<String, String>()); }
        results.get(lastceName).put(username, access);
      }
    }

    return results;
  }

  /**
   * Removes the "<user>_PRJ" ownership entry, whose suffix is the same one the ownership pattern
   * strips when reading.
   */
  private static void removeOwnership(Matrix matrix, ComputingEnvironment ce, String userName) throws MatrixException, MQLException {
    MQLFactory mql = new MQLFactory();
    MQLStatement statement = mql.modify()
                           .businessobject(mql.businessobject(ce))
                           .removeOwnership(userName + "_PRJ")
                           .build();
    MQLCommand.executeBool(matrix.getContext(), statement);    
  }

}
