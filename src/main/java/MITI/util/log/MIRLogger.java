package MITI.util.log;

public class MIRLogger
{
  private static final MIRLogger LOGGER = new MIRLogger();

  public static MIRLogger getLogger() {
    return LOGGER;
  }

  // Writes the event to standard error: level, code, text, then the stack trace when set.
  public synchronized void log(LogEvent event)
  {
    System.err.println(event.level + " " + event.code + ": " + event.text);
    if (event.stackTrace != null)
      event.stackTrace.printStackTrace(System.err);
  }
}
