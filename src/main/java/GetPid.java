import java.nio.file.Path;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

/**
 * Class to help finding the pid of a java-process and retrieving it.
 */
public class GetPid {

    public static void main(String[] args) {

        try {

            Optional<Long> pid = getJavaProcessPid();

            if (pid.isPresent()) { // if we have a java process found, write it as output
                System.out.print(pid.get());
            } else {              // otherwise no output (but no error too)
                System.out.print("");
            }
        } catch (Exception e) {
            System.err.println("Error at creating pid file: " + e.toString());
        }
    }

    private static Optional<Long> getJavaProcessPid() {
        // Up to 5 reads with a 2-second wait before each retry, so about 8 seconds at most before
        // giving up with an empty result.
        for (int i = 0; i < 5; i++) { // retry a few times
            if (i > 0) {
                try { // wait between attempts
                    TimeUnit.SECONDS.sleep(2);
                } catch (InterruptedException e) {
                }
            }
            Optional<Long> pid = readJavaProcessPid();
            if (pid.isPresent()) {
                return pid;
            }
        }
        return Optional.empty();
    }

    private static Optional<Long> readJavaProcessPid() {

        ProcessHandle current = ProcessHandle.current();
        // Empty when the parent or grandparent has exited or cannot be seen, which makes this
        // attempt find nothing.
        Optional<ProcessHandle> grandParent = current.parent().flatMap(ProcessHandle::parent);

        if (grandParent.isPresent()) { // the java-process we want is one which shares our "grandparent"

            // Matches any java process other than this one whose grandparent equals ours; with
            // several matches, findAny picks one arbitrarily.
            Optional<Long> first = ProcessHandle.allProcesses()
                    .filter(p -> p.parent().isPresent())
                    .filter(p -> p.parent().flatMap(ProcessHandle::parent).isPresent())
                    .filter(p -> p.parent().flatMap(ProcessHandle::parent).equals(grandParent))
                    .filter(p -> !p.equals(current)) // exclude this process
                    .filter(p -> p.info().command().map(c -> Path.of(c).getFileName().toString())
                            .filter(name -> name.startsWith("java")).isPresent()) // only java
                    .map(p -> p.pid()).findAny();
            return first;
        }

        return Optional.empty();
    }
}
