/*
 * Builds a per-day opening schedule from a list of Date records and computes a single current
 * state relative to a given moment. The constructor turns each Times entry into a Timespan added
 * to its Day, lets the first span matching today set the state, and fills `in` with the minutes
 * left when a change is within 30 minutes. If nothing sets a state it falls back to closed. Simple
 * XML annotations map the fields, and the boolean helpers expose groupings of the state enum.
 */
package it.evrelio.mobile.core.model;

import io.gsonfire.annotations.ExposeMethodResult;

import it.evrelio.mobile.core.service.Utils;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

public class Openings implements Serializable {
	/* serializable UID */
	private static final long serialVersionUID = -1228204123188774069L;

	/* ENUMS */
	public enum State {
		open, closed, open_soon, closed_soon, open_today, closed_today
	};
	
	@Element(required = false)
	private String openingTime;
	
	@Element(required = false)
	private String closingTime;
	
	@Element(required = false)
	private String festivita;
	
	@Element(required = false)
	private String codiceFestivita;
	
	/* fields */
	@Attribute(required = false)
	private Openings.State state;
	
	@Attribute(required = false)
	private String in;

	@ElementList(inline = true, required = false)
	private ArrayList<Day> days;

	/* constructors */

	// empty constructor
	public Openings() {
	}

	public Openings(ArrayList<Date> openingDates, java.util.Date today) {
		Day day;
		Timespan timespan;
		java.util.Date from = null;
		java.util.Date to = null;
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		
		try {
			for (Date date : openingDates) {
				day = new Day();
				day.setValue(date.getValue());
				
				// loops over opening hours and calculates states
				ArrayList<Times> times = date.getTimes();
				if(times != null) {
					for (Times spans : times) {
						ArrayList<Time> timeSpans = spans.getTimes();
						if (timeSpans != null) {
							// Only the first two Time entries of a span are read, as start and
							// end.
							from = timeSpans.get(0).getValue();
							to = timeSpans.get(1).getValue();
							
							// creates a new timespan
							timespan = new Timespan();
							// The span name must match a Timespan.Type constant, otherwise valueOf
							// throws and the outer catch ends processing of the remaining dates.
							timespan.setType(Timespan.Type
									.valueOf(spans.getSpan().name()));
							timespan.addTime(Utils.parseDate(from, true));
							timespan.addTime(Utils.parseDate(to, true));
							
							// add timespan
							day.addTimespan(timespan);
							
							// only the first matching timespan of today sets the state
							if (this.state == null && (Utils.areSameDay(date.getValue(), today)
									|| Utils.areSameDay(to, today))) {
								DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
								// The day is marked open as soon as a span matches today, even if
								// that span has not started or has already ended.
								day.setState(Day.State.open);
								// Before the span starts, no state is set when the span begins at
								// midnight or ends at 23:59:59. Otherwise open_soon is set only
								// within 30 minutes of opening, for example 20 minutes gives `in`
								// "20". Leaving the state null lets a later span decide it.
								if (today.before(from)) {
									// check roundings to 23:59:59 and 00:00:00
									if (dateFormat.format(from).equals("00:00:00") || dateFormat.format(to).equals("23:59:59")) {
										continue;
									}
									long mins = Utils.getMinutesBetween(from, today);
									if(mins <= 30L) {
										this.state = State.open_soon;
										in = "" + mins;
									}
									continue;
								}
								// Inside the span the state is open, or open_today for extra
								// openings. Unless the span touches the day bounds, closed_soon
								// replaces it within 30 minutes of closing, and the closing time
								// is recorded, where only the first value is kept. A moment after
								// the span end sets nothing here.
								if (today.after(from) && today.before(to)) {
									// assume is open today
									this.state = date.isExtraOpening() ? State.open_today : State.open;
									if (!dateFormat.format(from).equals("00:00:00") && !dateFormat.format(to).equals("23:59:59")) {
										long mins = Utils.getMinutesBetween(today, to);
										if(mins <= 30L) {
											this.state = State.closed_soon;
											in = "" + mins;
										}
										this.setClosingTime(timeFormat.format(to));
									}
								}
							}
						}
					}
				}
				
				if (date.isOpeningDay()) {
					day.setOpeningDay(true);
				} else {
					day.setOpeningDay(false);
				}
				
				this.addDay(day);
			}

			// defaults to closed when no state was found
			if (this.state == null) {
				// Also reached when today matched no span at all, or when every matching span had
				// already ended.
				this.setState(State.closed);
			}
		} catch (Exception e) {
			// An exception stops the loop; days added so far remain, and the state stays null if
			// it was not set before the failure.
			e.printStackTrace();
		}
	}

	/* getters and setters */
	
	public Openings.State getState() {
		return state;
	}

	public void setState(Openings.State state) {
		this.state = state;
	}

	public String getIn() {
		return in;
	}

	public void setIn(String in) {
		this.in = in;
	}

	public ArrayList<Day> getDays() {
		return days;
	}

	public void setDays(ArrayList<Day> days) {
		this.days = days;
	}

	public void addDay(Day day) {
		if (this.days == null) {
			this.days = new ArrayList<Day>();
		}

		this.days.add(day);
	}

	@ExposeMethodResult("isOpen")
	public boolean isOpen() {
		// open_soon and closed_soon fall under neither isOpen nor isClosed; they are reported only
		// by their own helpers.
		return this.state == State.open || this.state == State.open_today;
	}
	
	@ExposeMethodResult("isOpenSoon")
	public boolean isOpenSoon() {
		return this.state == State.open_soon;
	}
	
	@ExposeMethodResult("isClosedSoon")
	public boolean isClosedSoon() {
		return this.state == State.closed_soon;
	}
	
	@ExposeMethodResult("isClosed")
	public boolean isClosed() {
		return this.state == State.closed || this.state == State.closed_today;
	}

	public String getOpeningTime() {
		return openingTime;
	}

	public void setOpeningTime(String openingTime) {
		// only the first value is kept
		if(this.openingTime == null)
			this.openingTime = openingTime;
	}

	public String getClosingTime() {
		return closingTime;
	}

	public void setClosingTime(String closingTime) {
		// only the first value is kept
		if(this.closingTime == null)
			this.closingTime = closingTime;
	}

	public String getFestivita() {
		return festivita;
	}

	public void setFestivita(String festivita) {
		this.festivita = festivita;
	}

	public String getCodiceFestivita() {
		return codiceFestivita;
	}

	public void setCodiceFestivita(String codiceFestivita) {
		this.codiceFestivita = codiceFestivita;
	}
}
