package de.dalvatec.ui;

import de.dalvatec.util.Utils;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A simple time panel class with input fields for hours, minutes and optionally seconds.
 *
 */
public class SimpleTimePanel extends JPanel implements ChangeListener, FocusListener {

  /** generated UID */
  private static final long serialVersionUID = -2913022274470622335L;

  /** Mode for hh:mm:ss syntax */
  public static final int HHMMSS = 0;

  /** Mode for hh:mm syntax */
  public static final int HHMM = 1;

  // visuals
  private int fontoffset = -2;

  private InputField hours;

  private InputField minutes;

  private InputField seconds;

  // functional
  private int mode = HHMMSS;

  /**
   * Upper bound for the hour field; HHMM mode lowers it to 23 in init and when a time is parsed.
   */
  private int hourRange = 99;

  /**
   * @param argTime time
   */
  public SimpleTimePanel(String argTime) {
    init(argTime);
  }

  /**
   * @param argTime time
   * @param fontoffset offset
   */
  public SimpleTimePanel(String argTime, int fontoffset) {
    this.fontoffset = fontoffset;
    init(argTime);
  }

  /**
   * @param argMode mode
   * @param argTime time
   */
  public SimpleTimePanel(int argMode, String argTime) {
    this.mode = argMode;
    init(argTime);
  }

  /**
   * @param argMode mode
   * @param argTime time
   * @param fontoffset offset
   */
  public SimpleTimePanel(int argMode, String argTime, int fontoffset) {
    this.mode = argMode;
    this.fontoffset = fontoffset;
    init(argTime);
  }

  /**
   * mode optionally set to SimpleTimePanel.HHMM or by default HHMMSS
   *
   * @param argMode optional mode
   * @param argHours hour
   * @param argMinutes min
   * @param argSeconds sec
   */
  public SimpleTimePanel(int argMode, int argHours, int argMinutes, int argSeconds) {
    this.mode = argMode;
    init(argHours, argMinutes, argSeconds);
  }

  public SimpleTimePanel(int argHours, int argMinutes, int argSeconds) {
    init(argHours, argMinutes, argSeconds);
  }

  /**
   * mode and fontoffset must be set before this call, since init builds the fields from them.
   */
  public void init(String argTime) {
    MyTime myTime = setInternalTime(argTime);

    init(myTime.hh, myTime.mm, myTime.ss);
  }

  /**
   * Initialize the UI.
   *
   * @param argHours hours
   * @param argMinutes min
   * @param argSeconds sec
   */
  private void init(int argHours, int argMinutes, int argSeconds) {
    // In HHMM mode hours mean a time of day, 0 to 23; in HHMMSS mode they are a duration up to 99.
    if (this.mode == SimpleTimePanel.HHMM) {
      this.hourRange = 23;
    }
    this.hours = new InputField("00", 2, this.fontoffset, 1);
    this.minutes = new InputField("00", 2, this.fontoffset, 1);
    // The seconds field is created in both modes so the getters and setters never see null; it is
    // only shown in HHMMSS mode.
    this.seconds = new InputField("00", 2, this.fontoffset, 1);

    this.hours.setText(formatNum(argHours));
    this.minutes.setText(formatNum(argMinutes));
    this.seconds.setText(formatNum(argSeconds));

    // An out-of-range start value is reset right away, for example hours 30 in HHMM mode becomes
    // "00".
    setRange(this.hours, 00, this.hourRange);
    setRange(this.minutes, 00, 59);
    setRange(this.seconds, 00, 59);

    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

    // generelle Zuweisungen
    this.hours.addFocusListener(this);
    this.minutes.addFocusListener(this);
    this.seconds.addFocusListener(this);

    add(this.hours);
    add(new JLabel(":"));
    add(this.minutes);
    if (this.mode == SimpleTimePanel.HHMMSS) {
      add(new JLabel(":"));
      add(this.seconds);
    }
  }

  /**
   * Format the number.
   *
   * @param value num
   * @return formatted number
   */
  private String formatNum(int value) {
    StringBuilder buf = new StringBuilder();

    // Pads one digit to two, for example 7 becomes "07"; negative values get a leading 0 as well,
    // so -3 becomes "0-3".
    if (value <= 9) {
      buf.append(0);
    }
    buf.append(value);

    return buf.toString();
  }

  @Override
  public void stateChanged(ChangeEvent e) {
    checkChanges();
  }

  private void checkChanges() {
    setRange(this.hours, 00, this.hourRange);
    setRange(this.minutes, 00, 59);
    setRange(this.seconds, 00, 59);
  }

  // setze den wert so, dass er im definierten Bereich liegt
  private int setRange(InputField tf, int min, int max) {
    int value;
    try {
      value = Integer.parseInt(tf.getText());
    } catch (NumberFormatException e) {
      // Text that does not parse is forced below min, so it falls into the reset branch below.
      value = min - 1;
    }

    if ((value >= min) && (value <= max)) {
      return value;
    }
    // Wert korrigieren
    if (tf != null) {
      // Any value out of range is reset to min, even one above max, for example minutes 75 become
      // "00"; the returned value is max in that case.
      tf.setText(formatNum(min));
    }
    if (value < min) {
      return min;
    } else {
      return max;
    }
  }

  public void setFontSize(int argSize) {
    this.hours.setFont(new Font(this.hours.getFont().getFontName(), Font.PLAIN, argSize));
    this.minutes.setFont(new Font(this.minutes.getFont().getFontName(), Font.PLAIN, argSize));
    this.seconds.setFont(new Font(this.seconds.getFont().getFontName(), Font.PLAIN, argSize));
  }

  public void setPrefSize(Dimension argDim) {
    this.hours.setPreferredSize(argDim);
    this.minutes.setPreferredSize(argDim);
    this.seconds.setPreferredSize(argDim);
  }

  /**
   * Set the time.
   *
   * @param argTime time hh:mm
   */
  public void setTime(String argTime) {
    MyTime myTime = setInternalTime(argTime);
    this.hours.setText(formatNum(myTime.hh));
    this.minutes.setText(formatNum(myTime.mm));
    this.seconds.setText(formatNum(myTime.ss));
    setRange(this.hours, 00, this.hourRange);
    setRange(this.minutes, 00, 59);
    setRange(this.seconds, 00, 59);
  }

  /**
   * Set internal time.
   *
   * @param argTime hh:mm
   * @return time
   */
  private MyTime setInternalTime(String argTime) {
    MyTime myTime = new MyTime(0, 0, 0);
    if ((argTime != null) && (argTime.length() != 0)) {
      // Das Zeitformat wird geparst
      int fp = argTime.indexOf(":");
      int lp = argTime.lastIndexOf(":");
      try {
        // No colon or one colon: fp equals lp. With no colon, substring(0, -1) throws
        // StringIndexOutOfBoundsException, which is not caught here.
        if (fp == lp) {
          // nur ein ":" in der Eingabe wenn formatierte Zeit bekannt
          if (this.mode == HHMM) {
            myTime.hh = Integer.parseInt(argTime.substring(0, fp));
            myTime.mm = Integer.parseInt(argTime.substring(lp + 1, argTime.length()));
          } else /* HHMMSS */ {
            // In HHMMSS mode one colon means "mm:ss", so "5:30" is five minutes thirty seconds,
            // not 05:30 hours.
            myTime.mm = Integer.parseInt(argTime.substring(0, fp));
            myTime.ss = Integer.parseInt(argTime.substring(lp + 1, argTime.length()));
          }
        } else {
          // zwei ":" in der Eingabe
          myTime.hh = Integer.parseInt(argTime.substring(0, fp));
          myTime.mm = Integer.parseInt(argTime.substring(fp + 1, lp));
          myTime.ss = Integer.parseInt(argTime.substring(lp + 1, argTime.length()));
        }
      } catch (NumberFormatException ex) {
        // A parse error keeps whatever fields were already set and leaves the others at 0.
        return myTime;
      }
      if (this.mode == HHMM) {
        this.hourRange = 23;
      }

      return myTime;
    }
    return myTime;
  }

  public String getTime() {
    if (this.mode == HHMMSS) {
      // This builds unpadded text such as "1:5:9" and leaves the formatting to Utils.formatTm.
      return Utils.formatTm(
        new StringBuilder(String.valueOf(getHours()))
            .append(":")
            .append(getMinutes())
            .append(":")
            .append(getSeconds())
            .toString());
    } else {
      return Utils.formatTime(
        new StringBuilder(String.valueOf(getHours())).append(":").append(getMinutes()).toString());
    }
  }

  public int getHours() {
    // Throws NumberFormatException if the field text was edited and setRange has not run yet.
    return Integer.parseInt(this.hours.getText());
  }

  public int getMinutes() {
    return Integer.parseInt(this.minutes.getText());
  }

  public int getSeconds() {
    return Integer.parseInt(this.seconds.getText());
  }

  private class MyTime {

    public int hh = 0;

    public int mm = 0;

    public int ss = 0;

    /**
     * Constructor.
     *
     * @param argHH hour
     * @param argMM min
     * @param argSS sec
     */
    public MyTime(int argHH, int argMM, int argSS) {
      this.hh = argHH;
      this.mm = argMM;
      this.ss = argSS;
    }
  }

  @Override
  public void focusGained(FocusEvent focusEvent) {
    // nothing to do
  }

  @Override
  public void focusLost(FocusEvent focusEvent) {
    // autoformat and range checking when focus lost
    checkChanges();
  }
}
