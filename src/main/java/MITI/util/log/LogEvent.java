package MITI.util.log;

public class LogEvent
{
  final String text;
  final String level;
  final String code;
  final String source;
  Throwable stackTrace;

  public LogEvent(String text, String level, String code, String source)
  {
    this.text = text;
    this.level = level;
    this.code = code;
    this.source = source;
  }

  public void setStackTrace(Throwable throwable) {
    stackTrace = throwable;
  }
}
