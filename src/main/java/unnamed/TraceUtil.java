/*
 * Times nested trace sections. beginSection pushes a name and start time onto parallel arrays and
 * opens a platform trace section. endSection pops the top entry, checks that the name matches,
 * closes the trace and returns the elapsed milliseconds. Nothing is recorded unless enabled is
 * true, and sectionNames and sectionStarts must hold at least MAX_DEPTH slots before that.
 * Sections past the 20th level are only counted, and the same number of endSection calls are then
 * absorbed.
 */
package unnamed;

import android.support.annotation.RestrictTo;
import android.support.v4.os.TraceCompat;

import java.util.HashSet;
import java.util.Set;

// 简单跟踪的插件
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class TraceUtil {

  private static final int MAX_DEPTH = 20;
  public static final Set<String> allowedSections = new HashSet<>();

  public static boolean traceSupported;
  public static boolean enabled = false;

  public static int depth = 0;
  public static String[] sectionNames;
  public static long[] sectionStarts;

  public static int overflowCount = 0;

  // Only reads the flag; has no effect.
  public static void checkEnabled(String error) {
    boolean supported = traceSupported;
  }

  /**
   * Starts a trace with the given {@code sectionName}.
   */
  public static void beginSection(String sectionName) {
    if (!enabled) {
      return;
    }

    // At depth 20 the section is only counted, without touching the arrays or the platform trace.
    if (depth == MAX_DEPTH) {
      overflowCount++;
      return;
    }
    sectionNames[depth] = sectionName;
    sectionStarts[depth] = System.nanoTime();
    TraceCompat.beginSection(sectionName);
    depth++;
  }

  /**
   * Ends the trace that matches the given {@code sectionName}.
   */
  public static float endSection(String sectionName) {
    // Checked before enabled, so overflowed begins are still balanced even if tracing was switched
    // off in between. The returned time is 0.
    if (overflowCount > 0) {
      overflowCount--;
      return 0;
    }

    if (!enabled) {
      return 0f;
    }

    // The decrement comes before the checks, so an empty stack shows up as -1.
    depth--;
    if (depth == -1) {
      throw new IllegalStateException("Can't end trace section. There are none.");
    }
    // Sections must end in reverse order of beginning. Ending "A" while "B" is on top throws.
    if (!sectionName.equals(sectionNames[depth])) {
      throw new IllegalStateException("Unbalanced trace call " + sectionName
              + ". Expected " + sectionNames[depth] + ".");
    }
    TraceCompat.endSection();
    long startNanos = sectionStarts[depth];
    long endNanos = System.nanoTime();
    // Nanoseconds become milliseconds: a start of 1,000,000 and an end of 3,500,000 give 2.5.
    return (endNanos - startNanos) / 1000000f;
  }

  /**
   * Allows {@code sectionName} to be traced.
   */
  public static void allowSection(String sectionName) {
    // Adding a name already in the set changes nothing.
    if(allowedSections.contains(sectionName))
      return;
    allowedSections.add(sectionName);
  }
}
