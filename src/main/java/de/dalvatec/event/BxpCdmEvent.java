/*
 * Carries one event of the numbered types below, adding to the EventObject source an id, an
 * optional publisher, an optional command string and a time value. The constructor marks ids 1001
 * to 1004 as consumed. NEW_TOUR_FROM_WEB and any other id start unconsumed, and consume() leaves
 * them so. paramString() and toString() only build a readable description and change no state.
 */
package de.dalvatec.event;

import java.awt.Component;
import java.util.EventObject;

/**
 * Event of the bXp CDM, e.g. that a new tour
 * is ready to be carried over to bXp.
 * 
 */
public class BxpCdmEvent extends EventObject {
	
	private static final long serialVersionUID = 8579283839349081367L;
	
	public static final int TOUR_READY_FOR_CARRY_OVER	= 1001;
	public static final int TRANSFER_TOURS_TO_BXP = 1002;
	public static final int RECEIVED_SERIALDATA_FROM_CC	= 1003;
	public static final int RECEIVED_FILEDATA_FROM_CC	= 1004;
	public static final int NEW_TOUR_FROM_WEB = 1005;
	
	/**
	 * id: one of the event types (from above)
	 */
	int id;	
	Object publisher;  	//may be null
	
	/**
	 * consumed: the event should be passed on (propagated) or not
	 */
	boolean consumed = false; //default unconsumed
    
	String eventCommand;  //may be null
	
	/**
	 * when: long value for the time, when the event occured
	 * may be 0
	 */
	long when;

    /**
     * Leaves the time value at 0.
     */
    public BxpCdmEvent(Object source, int id, Object trigger, String command) {
        this(source, id, trigger, command, 0);
    }

	public BxpCdmEvent(Object source, int id, Object publisher, String command, long when) {
		super(source);  
		
		this.id = id; 
		this.publisher = publisher;
		eventCommand = command;
		this.when = when;
		
		// Only ids 1001 to 1004 are set consumed here, so isConsumed() is true for them from the
		// start.
		switch (id) {
		case TOUR_READY_FOR_CARRY_OVER:	consumed = true;
									break;
        case TRANSFER_TOURS_TO_BXP:     consumed = true;
        									break;
        case RECEIVED_SERIALDATA_FROM_CC: consumed = true;
        									break;
        case RECEIVED_FILEDATA_FROM_CC: consumed = true;
											break;
		default:
		}
	}

	public String getEventCommand() {
		return eventCommand;
	}

	public long getWhen() {
		return when;
	}	
	
	public int getID() {
		return id;
	}
	
	public Object getPublisher() {
		return publisher;
	}
	
	/**
	 * Unknown ids print as "unknown type"; for example id 1005 with a null command and time 0
	 * gives "NEW_TOUR_FROM_WEB,cmd=null,when=0".
	 */
	public String paramString() {
		String typeStr;
		switch (id) {
		case TOUR_READY_FOR_CARRY_OVER:		typeStr = "TOUR_READY_FOR_CARRY_OVER"; 			break;
        case TRANSFER_TOURS_TO_BXP:         typeStr = "TRANSFER_TOURS_TO_BXP"; 				break;
        case RECEIVED_SERIALDATA_FROM_CC:   typeStr = "RECEIVED_SERIALDATA_FROM_CC"; 		break;
        case RECEIVED_FILEDATA_FROM_CC:   	typeStr = "RECEIVED_FILEDATA_FROM_CC";		 		break;
        case NEW_TOUR_FROM_WEB:   			typeStr = "NEW_TOUR_FROM_WEB";		 				break;      
		default:                           	typeStr = "unknown type";
		}
		return typeStr + ",cmd=" + eventCommand + ",when=" + when;
	}
	
	public String toString() {
		String srcName = null;
		// A Component's name is used; if that name is null, the concatenation below falls back to
		// the source's own string form. Other sources always show the fixed text, so that fallback
		// applies to Components only.
		if (source instanceof Component) {
			srcName = ((Component)source).getName();
		} else {
			srcName = "unknown source name";
		}
		
		return getClass().getName() + "[" + paramString() +"] on " +
		(srcName != null? srcName : source);
	}
	
	/**
	 * Ids outside 1001 to 1004 return unchanged and never become consumed.
	 */
	protected void consume() {
		switch (id) {
	       case TOUR_READY_FOR_CARRY_OVER: 
	    	   consumed = true;
	    	   break;
	       case TRANSFER_TOURS_TO_BXP:     
	    	   consumed = true;
	    	   break;
	       case RECEIVED_SERIALDATA_FROM_CC:
	    	   consumed = true;	    								
	    	   break;
	       case RECEIVED_FILEDATA_FROM_CC:
	    	   consumed = true;	    								
	    	   break;
	       default:  return;
	    }
	}
    
	protected boolean isConsumed() {
		return consumed;
	}
	

	
}
