/*
 * Stand-in for the Vaadin add-on "Console" (org.vaadin7.console), server side only: a scrolling
 * text screen and an input line. Enter splits the line at spaces and runs the command that the
 * command providers give for its first word. ANSI escape sequences are removed, not coloured.
 */
package org.vaadin7.console;

import com.vaadin.event.ShortcutAction.KeyCode;
import com.vaadin.event.ShortcutListener;
import com.vaadin.server.Sizeable;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.CustomComponent;
import com.vaadin.ui.Label;
import com.vaadin.ui.Panel;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Text terminal: output screen plus input line.
 */
public class Console extends CustomComponent {
	private static final long serialVersionUID = -3270372212856213565L;

	/** CSI and two-character escape sequences. */
	private static final Pattern ANSI = Pattern.compile("\u001B(\\[[0-?]*[ -/]*[@-~]|[@-Z\\\\-_])");

	/**
	 * A command that an input line can run.
	 */
	public interface Command extends Serializable {
		/**
		 * @param console the console
		 * @param argv    the input line split at spaces; argv[0] is the command name
		 * @return text to print, or null
		 * @throws Exception printed on the console
		 */
		Object execute(Console console, String[] argv) throws Exception;

		/**
		 * @param console the console
		 * @param argv    the input line split at spaces
		 * @return usage text, or null
		 */
		String getUsage(Console console, String[] argv);
	}

	/**
	 * Gives the commands of an input line.
	 */
	public interface CommandProvider extends Serializable {
		/**
		 * @param console     the console
		 * @param commandName first word of the input line
		 * @return the command, or null if this provider has none of that name
		 */
		Command getCommand(Console console, String commandName);

		/**
		 * @param console the console
		 * @return the names this provider knows, or null
		 */
		Set<String> getAvailableCommands(Console console);
	}

	private final Label mOutput = new Label("", ContentMode.PREFORMATTED);
	private final Panel mScreen = new Panel(mOutput);
	private final TextField mInput = new TextField();
	private final List<CommandProvider> mProviders = new ArrayList<>();
	private final StringBuilder mBuffer = new StringBuilder();
	private int mMaxBufferSize = 0;
	private String mPs = "";
	private String mGreeting = "";
	private boolean mPrintPromptOnInput = true;
	private boolean mScrollLock = false;
	private boolean mConvertANSIToCSS = false;
	private int mScrollTop = 0;

	public Console() {
		mScreen.setStyleName("console");
		mInput.setWidth(100, Sizeable.Unit.PERCENTAGE);
		mInput.addShortcutListener(new ShortcutListener("Enter", KeyCode.ENTER, null) {
			private static final long serialVersionUID = 1129401474582391233L;

			@Override
			public void handleAction(Object sender, Object target) {
				String line = mInput.getValue();
				mInput.setValue("");
				handleInput(line);
			}
		});
		VerticalLayout layout = new VerticalLayout(mScreen, mInput);
		layout.setSizeUndefined();
		setCompositionRoot(layout);
		setSizeUndefined();
		setCols(80);
		setRows(24);
	}

	private void handleInput(String line) {
		if (mPrintPromptOnInput) {
			append(mPs + line + "\n");
		}
		String[] argv = line.split(" ");
		for (CommandProvider provider : mProviders) {
			Command command = provider.getCommand(this, argv[0]);
			if (command != null) {
				try {
					Object result = command.execute(this, argv);
					if (result != null) {
						append(result + "\n");
					}
				} catch (Exception e) {
					append(e.getMessage() + "\n");
				}
				return;
			}
		}
		append(argv[0] + ": command not found\n");
	}

	/**
	 * @param cols width in characters
	 */
	public void setCols(int cols) {
		mScreen.setWidth(cols * 0.61f + 1.5f, Sizeable.Unit.EM);
	}

	/**
	 * @param rows height in lines
	 */
	public void setRows(int rows) {
		mScreen.setHeight(rows * 1.2f + 1f, Sizeable.Unit.EM);
	}

	/**
	 * @param lines most lines kept on the screen, 0 for no limit
	 */
	public void setMaxBufferSize(int lines) {
		mMaxBufferSize = lines;
	}

	/**
	 * @param ps prompt printed before echoed input
	 */
	public void setPs(String ps) {
		mPs = ps;
	}

	/**
	 * @param greeting text printed by {@link #reset()}
	 */
	public void setGreeting(String greeting) {
		mGreeting = greeting;
	}

	/**
	 * @param wrap true to wrap long lines, false to scroll sideways
	 */
	public void setWrap(boolean wrap) {
		if (wrap) {
			mScreen.addStyleName("wrap");
		} else {
			mScreen.removeStyleName("wrap");
		}
	}

	/**
	 * @param print true to echo prompt and input line on the screen
	 */
	public void setPrintPromptOnInput(boolean print) {
		mPrintPromptOnInput = print;
	}

	/**
	 * @param lock true to keep the screen where it is when text arrives
	 */
	public void setScrollLock(boolean lock) {
		mScrollLock = lock;
	}

	/**
	 * @param convert true to handle ANSI escape sequences in appended text (they are removed)
	 */
	public void setConvertANSIToCSS(boolean convert) {
		mConvertANSIToCSS = convert;
	}

	/**
	 * Clears the screen and prints the greeting.
	 */
	public void reset() {
		mBuffer.setLength(0);
		mOutput.setValue("");
		if (!mGreeting.isEmpty()) {
			append(mGreeting + "\n");
		}
	}

	/**
	 * Moves the keyboard focus to the input line.
	 */
	public void focusInput() {
		mInput.focus();
	}

	/**
	 * Moves the keyboard focus to the input line.
	 */
	@Override
	public void focus() {
		focusInput();
	}

	/**
	 * Prints text on the screen, dropping the oldest lines above the buffer size.
	 *
	 * @param text the text
	 */
	public void append(String text) {
		mBuffer.append(mConvertANSIToCSS ? ANSI.matcher(text).replaceAll("") : text);
		if (mMaxBufferSize > 0) {
			int lines = 0;
			for (int i = 0; i < mBuffer.length(); i++) {
				if (mBuffer.charAt(i) == '\n') {
					lines++;
				}
			}
			int cut = 0;
			for (; lines > mMaxBufferSize; lines--) {
				cut = mBuffer.indexOf("\n", cut) + 1;
			}
			mBuffer.delete(0, cut);
		}
		mOutput.setValue(mBuffer.toString());
		if (!mScrollLock) {
			scrollToEnd();
		}
	}

	/**
	 * Scrolls the screen to its last line.
	 */
	public void scrollToEnd() {
		// The browser stops at the end; the value alternates so that each call is a change.
		mScrollTop = (mScrollTop == Integer.MAX_VALUE) ? Integer.MAX_VALUE - 1 : Integer.MAX_VALUE;
		mScreen.setScrollTop(mScrollTop);
	}

	/**
	 * @param provider gives the commands of input lines
	 */
	public void addCommandProvider(CommandProvider provider) {
		mProviders.add(provider);
	}
}
