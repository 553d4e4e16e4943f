package de.dalvatec.util;

import de.dalvatec.resource.Localizer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Calendar;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * This is a basic date chooser panel. It aims only to simplify the select process.
 */
public class JDateChooser extends JPanel
{
	/** Serialization UID of this class. */
	private static final long serialVersionUID = 8901341649415454029L;
	/** Actual date. */
	private Calendar actDate;
	/** Today date. */
	private Calendar todayDate;
	/** Selected date. */
	private Calendar selDate;
	/** Names of the days. */
	private String[] daynames;
	/** Names of the months. */
	private String[] monthnames;
	
	/** Label for the next month button. */
	private final String NEXT_MONTH = ">";
	/** Label for the next year button. */
	private final String NEXT_YEAR = ">>";
	/** Label for the previous month button. */
	private final String PREV_MONTH = "<";
	/** Label for the previous year button. */
	private final String PREV_YEAR = "<<";
	/** Label for the go-to-today button. */
	private final String HOME = "<>";
	
		
	// SWING PARTS
	
	/** This label serves as the title. */
	private JLabel title = new JLabel();
	
	/** Array of JButtons for the days of the month, six rows of seven days. */
	private JButton[] buttons = new JButton[6*7];
	/** Array of JLabels for the day names. */
	private JLabel[] daylabels = new JLabel[7];
	/** Current highlited button. */
	private JButton highlight = null;
	/** Go-to-today button. */
	private JButton homeButton;
	/** Next month button. */
	private JButton nextMonthButton;
	/** Next year button. */
	private JButton nextYearButton;
	/** Previous month button. */
	private JButton prevMonthButton;
	/** Previous year button. */
	private JButton prevYearButton;
	
	// DEFAULT COLORS FOR THE COMPONENTS
	/** Font color of the title area. */
	private Color titleFontColor = Color.red;
	/** Background color of the title area. */
	private Color titleBackColor = Color.lightGray;
	/** Font color of the dates area (both days and dates). */
	private Color dateFontColor = Color.black;
	/** Background color of the dates area. */
	private Color dateBackColor = Color.white;
	/** Background color of the buttons area. */
	private Color buttonBackColor = Color.lightGray;
	/** Color for highlighting the selected day. */
	private Color highlightColor = Color.red;	

	/** Title of the dialog window. */
	private static String windowTitle;

	/**
	 * One and only Constructor.
	 * @param date Initial date.
	 * @param local Resource for proper localization
	 */
	public JDateChooser(final Calendar date, Localizer local)
	{
		// Double buffering is switched on for this panel.
		super(true);
		
		// Both lists come from ';'-separated bundle strings. The day names fill the seven header
		// cells, and monthnames is indexed by Calendar.MONTH (0-11), so the month string needs
		// twelve entries.
		daynames = local.getBundleStr("dateChooserDays").split(";");
		monthnames = local.getBundleStr("dateChooserMonths").split(";");
    	windowTitle = local.getBundleStr("dateChooserTitle");

		// The caller's Calendar is cloned, so navigating never changes the object that was passed
		// in.
		actDate = (Calendar)date.clone();
		// The first day of week comes from the bundle as a Calendar constant, for example 2 for
		// MONDAY. A value that is not a number throws NumberFormatException here.
		actDate.setFirstDayOfWeek(Integer.parseInt(local.getBundleStr("dateChooserFirstDayOfWeek")));
		actDate.setMinimalDaysInFirstWeek(4);
		// Today is always built with German locale and Monday first, whatever the bundle says.
		todayDate = Calendar.getInstance(Locale.GERMANY);
		todayDate.setFirstDayOfWeek(Calendar.MONDAY);
		// HOUR is the 12-hour field, so an afternoon time keeps its PM marker and does not reach
		// midnight.
		todayDate.set(Calendar.HOUR, 0);
		todayDate.set(Calendar.MINUTE, 0);
		todayDate.set(Calendar.SECOND, 0);

		// Set other infos extracted from date
		setSelection();
		
		// The JDateChooser is subdivided in three parts:
		// - Title (north) with the month and year
		// - 7x7 table (center) with the day names and all days of the month
		// - buttons (south) for navigating by months and years, forward and
		//   backward, or to the today date.
		
		// Here we set up the parent widget
		setBorder(BorderFactory.createEtchedBorder());
		setLayout(new BorderLayout());
		
		// TITLE
		
		// Title on top
		title.setHorizontalAlignment(SwingConstants.CENTER);
		// The colors are copied into the components once, here. The color setters called after
		// construction do not repaint anything that is already built.
		title.setForeground(titleFontColor);
		final JPanel titlepanel = new JPanel();
		titlepanel.add(title);
		titlepanel.setBackground(titleBackColor);

		// CENTER DAYS-TABLE
		
		// The 7x7 table cells
		final JPanel daypanel = new JPanel();
		// The first row holds the seven day labels and the remaining six rows hold the 42 day
		// buttons.
		daypanel.setLayout(new GridLayout(7, 7));
		daypanel.setBackground(dateBackColor);
		// Day labels
		for (int j=0; j<daynames.length;j++)
		{
			// A bundle list with more than seven names overflows daylabels and throws
			// ArrayIndexOutOfBoundsException.
			String label = daynames[j];
			// Shortening of day names to two letters
			if (label.length()>2)
				label=daynames[j].substring(0,2);
			daylabels[j] = new JLabel( label );
			daypanel.add(daylabels[j]);
		}
		// Number labels (as JButton)
		for (int i = 0; i < buttons.length; i++)
		{
			// Every day button starts disabled. setDateFields enables only the cells that fall
			// inside the current month.
			buttons[i] = new JButton(" ");
			buttons[i].addActionListener(new ButtonAction());
			buttons[i].setBorder(new EmptyBorder(1,2,1,2));
			buttons[i].setFocusPainted(false);
			buttons[i].setActionCommand("D");
			buttons[i].setOpaque(false);
			buttons[i].setForeground(dateFontColor);
			buttons[i].setEnabled(false);
			daypanel.add(buttons[i]);
		}

		
		// BUTTONS FOR NAVIGATION BY MONTHS,YEARS
		
		// Here is the button panel for navigation through months
		// and years, then return to the actual date
		nextMonthButton = new JButton(new ImageIcon(local.getImageURL("next-small")));
		// ButtonAction tells navigation buttons apart by their component name, so each name must
		// be non-blank and unique.
		nextMonthButton.setName(NEXT_MONTH);
		nextMonthButton.setActionCommand("n");
		nextMonthButton.addActionListener(new ButtonAction());
		prevMonthButton = new JButton(new ImageIcon(local.getImageURL("prev-small")));
		prevMonthButton.setName(PREV_MONTH);
		prevMonthButton.setActionCommand("p");
		prevMonthButton.addActionListener(new ButtonAction());
		nextYearButton = new JButton(new ImageIcon(local.getImageURL("next-end-small")));
		nextYearButton.setName(NEXT_YEAR);
		// The year and home buttons have no action command of their own. That works because the
		// handler dispatches on the name.
		nextYearButton.addActionListener(new ButtonAction());
		prevYearButton = new JButton(new ImageIcon(local.getImageURL("prev-end-small")));
		prevYearButton.setName(PREV_YEAR);
		prevYearButton.addActionListener(new ButtonAction());
		homeButton = new JButton(new ImageIcon(local.getImageURL("home-small")));
		homeButton.setName(HOME);
		homeButton.addActionListener(new ButtonAction());

		// Here's the five navigation buttons arranged in one row
		final JPanel navpanel = new JPanel();
		navpanel.setLayout(new GridLayout(1, 5));
		navpanel.add(prevYearButton);
		navpanel.add(prevMonthButton);
		navpanel.add(homeButton);
		navpanel.add(nextMonthButton);
		navpanel.add(nextYearButton);
		navpanel.setBackground(buttonBackColor);

		// all buttons have been created, so they are plugged in
		setDateFields();
		
		// They are nested into the three main parts
		add(titlepanel,BorderLayout.NORTH);
		add(daypanel,BorderLayout.CENTER);
		add(navpanel,BorderLayout.SOUTH);
	}

	/**
	 * Fills the title and the day buttons from the month of actDate and
	 * highlights the selected day if it lies in this month.
	 */
	private void setDateFields()
	{
		// title gets the month name with year
		final int month = actDate.get(Calendar.MONTH);
		final int year = actDate.get(Calendar.YEAR);
		// Example: MONTH 0 with year 2024 produces monthnames[0] + " 2024".
		title.setText(monthnames[month]+" "+year);
		
		// The "D" buttons represent the days of months, and they are the most interactive element in this case
		setVisible(false);
		highlightOff();
		// The clone keeps the first-day-of-week settings, and moving to day 1 leaves actDate
		// untouched.
		Calendar tmpDate = (Calendar)actDate.clone(); 
		tmpDate.set(year,month,1); // Get the first day of month 
		
		// Reset the buttons
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setEnabled(false);
		}
		
		// Days of week are taken from 1=Su to 7=Sa. This is the position of the 1 on the month calendar
		int dayOfweek = tmpDate.get(Calendar.DAY_OF_WEEK);
		// This maps Sunday 1..Saturday 7 to Monday 1..Sunday 7, so the grid always starts on
		// Monday and ignores setFirstDayOfWeek. Example: a month starting on Wednesday gives 3,
		// which leaves two blank cells.
		if (--dayOfweek==0) dayOfweek = 7; // Sunday becomes 7, so Monday is the first column
		
		// The buttons before the first day of month are left blank
		int i = 0; 
		while(i < dayOfweek-1)
		{
			buttons[i++].setText("");
		}
			
		// The loop ends at month's next start, enabling the buttons of the days of this month
		int dayOfMonth = 1;
		// The loop stops when adding a day rolls over to the 1st of the next month, or when the 42
		// cells run out.
		do
		{
			// If the selected date is the day of the button to be filled, the button is highlighted
			if ( tmpDate.get(Calendar.YEAR) == selDate.get(Calendar.YEAR) 
				&& tmpDate.get(Calendar.MONTH) == selDate.get(Calendar.MONTH) 
				&& tmpDate.get(Calendar.DAY_OF_MONTH) == selDate.get(Calendar.DAY_OF_MONTH) )
			{
				highlightOn(buttons[i]);
			}
			buttons[i].setText(String.valueOf(dayOfMonth));
			buttons[i].setEnabled(true);
			tmpDate.add(Calendar.DAY_OF_MONTH,1);
			dayOfMonth = tmpDate.get(Calendar.DAY_OF_MONTH);
		}
		while(dayOfMonth != 1 && ++i<buttons.length);
		
		// The buttons after the month end are left blank
		while(++i<buttons.length)
		{
			buttons[i].setText("");
		}
		
		// Show the updated fields
		setVisible(true);
	}

	/**
	 * This function highlight one day. It will be reset at every new selection.
	 * @param but Button to highlight.
	 */
	private void highlightOn(final JButton but)
	{
		// Only one button is remembered, so highlightOff must run before the next highlightOn.
		highlight = but;
		highlight.setForeground(highlightColor);
	}
	
	/**
	 * Restores the normal font color on the previously highlighted button. The reference itself is
	 * kept.
	 */
	private void highlightOff()
	{
		// Previous highlight is reset.
		if (highlight != null)
			highlight.setForeground(dateFontColor);
	}

	/**
	 * This function collects information about the selected date, basically
	 * redundant, as selDate is the same as actDate after minor changes.
	 */
	private void setSelection()
	{
		// The selection is a separate clone, so later navigation through actDate leaves the chosen
		// date unchanged.
		selDate = (Calendar)actDate.clone();

		selDate.set(Calendar.HOUR, 0);
		selDate.set(Calendar.MINUTE, 0);
		selDate.set(Calendar.SECOND, 0);
	}

	/**
	 * Returns the date chosen by the user.
	 * @return Date object chosen by the user.
	 */
	public Calendar getSelection()
	{
		// The internal Calendar is returned directly, so a caller that changes it also changes the
		// highlight comparison.
		return selDate;
	}

	/* SECTION OF SETTERS FOR THE COLORS */
	/**
	 * Font color for title ZONE.
	 * @param value Font color.
	 */
	public void setTitleFontColor(final Color value)
	{
		titleFontColor = value;
	}
	/**
	 * Background color for title ZONE.
	 * @param value Background color.
	 */
	public void setTitleBackColor(final Color value)
	{
		titleBackColor = value;
	}
	/**
	 * Font color for DATE ZONE.
	 * @param value Font color.
	 */
	public void setDateFontColor(final Color value)
	{
		dateFontColor = value;
	}
	/**
	 * Background color for DATE ZONE.
	 * @param value Background color.
	 */
	public void setDateBackColor(final Color value)
	{
		dateBackColor = value;
	}
	/**
	 * Background color for BUTTONS.
	 * @param value Background color.
	 */
	public void setButtonBackColor(final Color value)
	{
		buttonBackColor = value;
	}
	/**
	 * Highlight color.
	 * @param value Font color.
	 */
	public void setHighlightColor(final Color value)
	{
		highlightColor = value;
	}
	
	// Section of setter for string data
	/** 
	 * Set the window title.
	 * @param value Title for the window
	 * @see #showDialog(JDateChooser)
	 */
	public void setWindowTitle(String value)
	{
		// windowTitle is static, so setting it affects every chooser's dialog.
		windowTitle = value;
	}
	/**
	 * Sets names of the days above the table. Max. 7 are used!
	 * @param value Array of strings.
	 */
	public void setDayNames(String[] value)
	{
		// Only existing slots are overwritten. Extra entries are ignored, and missing entries keep
		// their old names.
		for(int j=0;j<daynames.length;j++)
		{
			if (j<value.length) daynames[j] = value[j];
		}
	}
	/**
	 * Sets names of the months.
	 * Max. 12 are used! The Calendar Months are from 0 to 11, the strings are
	 * taken at the correspondent location.
	 * @param value Array of strings.
	 */
	public void setMonthNames(String[] value)
	{
		for(int j=0;j<monthnames.length;j++)
		{
			if (j<value.length) monthnames[j] = value[j];
		}
	}
		

	/**
	 * Listens for the buttons. '<<' and '>>' change the year, '<' and '>'
	 * change the month; the navigation buttons are recognised by their name,
	 * the day buttons by their text.
	 */
	public class ButtonAction extends AbstractAction
	{
		ButtonAction()
		{
			// The name passed here is only the action's display name. It is not used when
			// dispatching clicks.
			super("Button");
		}

		@Override
		public void actionPerformed(final ActionEvent e)
		{
			final JButton clickedButton = (JButton)e.getSource(); 
			// getSource is cast directly, so this listener only works when attached to JButtons.
			if (clickedButton==null) return; //it shouldn't be null

			// Day buttons have no name and navigation buttons have non-blank names. This check is
			// what separates the two kinds.
			if (clickedButton.getName()!= null 
				&& clickedButton.getName().trim().length()>0)
			{
				// This is a navbutton
				if (clickedButton.getName().equals(NEXT_MONTH))
				{
					actDate.add(Calendar.MONTH,1);
				}
				else if (clickedButton.getName().equals(PREV_MONTH))
				{
					actDate.add(Calendar.MONTH,-1);
				}
				else if (clickedButton.getName().equals(NEXT_YEAR))
				{
					actDate.add(Calendar.YEAR,1);
				}
				else if (clickedButton.getName().equals(PREV_YEAR))
				{
					actDate.add(Calendar.YEAR,-1);
				}
				else if (clickedButton.getName().equals(HOME))
				{
					actDate = (Calendar)todayDate.clone();
				}
				// Clicking a name that matches none of the branches still redraws the current
				// month.
				setDateFields();
			}
			else if (clickedButton.getText()!= null
					&& clickedButton.getText().trim().length()>0)
			{
				// This is the numeric label catching (days)
				final int selday = Integer.parseInt(clickedButton.getText());
				if (selday > 0 && selday <= 31)
				{
					highlightOff();
					// This runs before setSelection, because selDate is cloned from actDate.
					actDate.set(Calendar.DAY_OF_MONTH,selday);
					setSelection();
					highlightOn(clickedButton);
				}
			}
		}
	}

	/**
	 * This is the easiest way to use this widget.
	 * @param cc JDateChooser object
	 * @return int Always 0.
	 */
	public static int showDialog(JDateChooser cc)
	{
		// Passing a null frame lets JOptionPane use its default owner.
		return showDialog(cc, null);
	}
  
	/**
	 * This puts up the widget in a modal message window.
	 * @param cc JDateChooser object.
	 * @param frame Parent frame of the window.
	 * @return int Always 0.
	 */
	public static int showDialog(JDateChooser cc, Frame frame)
	{
		// The message consists only of the JDateChooser
		final Object[] message = new Object[1];
		message[0] = cc;
		
		// The call blocks until the modal dialog closes. The result is read afterwards through
		// getSelection.
		JOptionPane.showMessageDialog(frame,message,windowTitle,JOptionPane.PLAIN_MESSAGE);
		return 0;
	}	
}
