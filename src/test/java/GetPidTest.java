import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

/**
 * Runs GetPid as users do: in its own java process, started by a shell beside the process it should
 * find. The shell is not left to exec GetPid in place, so both stay the shell's children.
 */
class GetPidTest {

    private static final String GET_PID = "java -cp target/classes GetPid";

    // The java process that the scripts start beside GetPid; it runs this class's main.
    private static final String JAVA_BESIDE = "java -cp target/test-classes GetPidTest";

    public static void main(String[] args) throws InterruptedException {
        Thread.sleep(30000);
    }

    // Runs the script and returns what it printed; its stdin is closed after the delay, which
    // ends a "read" in the script.
    private static String run(String script, long delayMillis) throws Exception {
        Process shell = new ProcessBuilder("sh", "-c", script).start();
        Thread.sleep(delayMillis);
        shell.getOutputStream().close();
        return new String(shell.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    // The script prints what GetPid printed, a space, then the pid of the process beside it.
    private static void assertPrintsPidBesideIt(String script, long delayMillis) throws Exception {
        String[] out = run(script, delayMillis).split(" ", 2);
        assertEquals(out[1].trim(), out[0]);
    }

    @Test
    void printsThePidOfTheProcessBesideIt() throws Exception {
        assertPrintsPidBesideIt(JAVA_BESIDE + " & " + GET_PID + "; echo \" $!\"; kill $!", 0);
    }

    @Test
    void skipsAProcessBesideItThatIsNotJava() throws Exception {
        assertEquals("", run("sleep 30 & " + GET_PID + "; kill $!", 0));
    }

    @Test
    void findsAProcessStartedAfterItsFirstRead() throws Exception {
        assertPrintsPidBesideIt(
                GET_PID + " & g=$!; read x; " + JAVA_BESIDE + " & wait $g; echo \" $!\"; kill $!",
                1000);
    }

    @Test
    void printsNothingWithNothingBesideIt() throws Exception {
        assertEquals("", run(GET_PID + "; true", 0));
    }
}
