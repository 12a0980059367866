package info.melrelor.recs3.tor_master.webinterface.components;

import com.vaadin.ui.TextArea;

import java.io.Serializable;
import java.util.Locale;

import org.apache.logging.log4j.Marker;

/**
 * Bean class for Log messages (contains the LOG type (java/health))
 */
public class Log implements Serializable {
    private static final long serialVersionUID = -5205351380372106977L;

    /**
     * Enum for Loglevel.
     * java = logs java messages
     * health = logs health messages
     */
    public static enum LOG_TYPE { HEALTH, JAVA }
    /** Caption for the Log type */
    private String mCaption;
    /** Java or health log type */
    private LOG_TYPE mLogType;
    /** Filename */
    private String mFileName;
    /** Textarea to display the log */
    private TextArea mTextArea = new TextArea();
    /** Log4j marker */
    private Marker mMarker;
    public static final String LOG_FOLDER = "logs";

    /**
     * Constructor.
     *
     * @param caption the caption
     * @param logType the log type
     * @param marker the marker (used for log4j)
     */
    public Log(String caption, LOG_TYPE logType, Marker marker) {
        this();

        mLogType = logType;
        mCaption  = caption;
        mMarker   = marker;
        // Derived from the log type, e.g. HEALTH gives "logs/health/health.log". Locale.ENGLISH
        // keeps the lowercasing independent of the server's default locale. A null logType throws
        // a NullPointerException here.
        mFileName = "logs/" + logType.toString().toLowerCase(Locale.ENGLISH) + "/" + logType.toString().toLowerCase(Locale.ENGLISH) + ".log";
    }

    /**
     * Only reachable through this(...) from the public constructor.
     */
    private Log() {}

    public String getCaption() {
        return mCaption;
    }

    public void setCaption(String caption) {
        mCaption = caption;
    }

    public LOG_TYPE getLogType() {
        return mLogType;
    }

    /**
     * Does not update the file name, so set that too if the two must agree.
     */
    public void setLogType(LOG_TYPE logType) {
        mLogType = logType;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public TextArea getTextArea() {
        return mTextArea;
    }

    public void setTextArea(TextArea textArea) {
        mTextArea = textArea;
    }

    public Marker getMarker() {
        return mMarker;
    }

    public void setMarker(Marker marker) {
        mMarker = marker;
    }
}
