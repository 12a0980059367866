package org.apache.logging.log4j;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;

/**
 * Appends each formatted log event to every registered Swing text area, on the Swing thread,
 * and keeps at most a given number of lines in each.
 */
public final class JTextAreaAppender extends AbstractAppender {

	private static final List<JTextArea> mTextAreas = new CopyOnWriteArrayList<>();

	private final int mMaxLines;

	private JTextAreaAppender(String name, int maxLines, boolean ignoreExceptions, Layout<?> layout, Filter filter) {
		super(name, filter, layout, ignoreExceptions);
		mMaxLines = maxLines;
	}

	/**
	 * Registers a text area that shows the events of every appender of this class.
	 */
	public static void addTextArea(JTextArea textArea) {
		mTextAreas.add(textArea);
	}

	/**
	 * @param maxLines the lines each text area keeps, the oldest are removed; 0 keeps all
	 * @param layout formats the events, e.g. a PatternLayout
	 * @param filter may be <code>null</code>
	 * @return a new appender, still to be started
	 */
	public static JTextAreaAppender createAppender(String name, int maxLines, boolean ignoreExceptions, Layout<?> layout, Filter filter) {
		return new JTextAreaAppender(name, maxLines, ignoreExceptions, layout, filter);
	}

	@Override
	public void append(LogEvent event) {
		final String text = String.valueOf(getLayout().toSerializable(event));
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				for (JTextArea area : mTextAreas) {
					area.append(text);
					int surplus = area.getLineCount() - 1 - mMaxLines;
					if (mMaxLines > 0 && surplus > 0) {
						try {
							area.replaceRange("", 0, area.getLineEndOffset(surplus - 1));
						} catch (BadLocationException e) {
							// the lines just counted exist
						}
					}
				}
			}
		});
	}
}
