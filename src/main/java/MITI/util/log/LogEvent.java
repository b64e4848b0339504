package MITI.util.log;

public class LogEvent
{
  final String text;
  final String level;
  final String code;
  Throwable stackTrace;

  // source: where the event comes from; callers pass null and this logger does not record it.
  public LogEvent(String text, String level, String code, String source)
  {
    this.text = text;
    this.level = level;
    this.code = code;
  }

  public void setStackTrace(Throwable throwable) {
    stackTrace = throwable;
  }
}
