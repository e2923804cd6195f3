package app.search;

import view.SearchableView;

import java.util.Hashtable;

import config.SearchConfig;
import app.text.DataUtils;

/**
 * Class to provide screen search functionality to view elements that support screen searches.
 */
public class ScreenSearchHelper {

	/** Reference to the view element associated with this {@link ScreenSearchHelper} object. */
    public final SearchableView source;
    
    /** 
     * Cached attribute value for quickly determining whether the view element should be enabled or disabled.
     */
    public final boolean enabled;
    
    /** 
     * String array with one slot per label of the view element.
     */
    public String[] labels;
    
    /** Boolean array of the same size as the number of options.
     * For each item, this array contains true if the item should be 'visible', and false if it should be hidden.
     */ 
    public final boolean[] visible;
    
    /** Matches as they were right after the reset done on construction. */
    public final Hashtable initialMatches;
    
    /** List of the current label matches by string. */
    public final Hashtable matches;
    
    /** 
     * Whether search matching should be case sensitive (true) or not(false).
     */
    public final boolean caseSensitive;
    
	/** 
	 * The search display mode for the view item search.
	 * With mode 1 the visible count is taken from the initial matches, otherwise from the current matches.
	 */
    public final byte displayMode;
    
    /** 
     * The condition for determining whether an options matches the search criteria.
     * -1 or 0: The string contains this value.
     * 1: The string starts with this value.
     * 2: The string ends with this value.
     * 3: The string is equal to this value.
     */
    public final byte conditionType;
    
    /**
     * The total number of possible options the view element can display.
     * Note that this represents the total number of options, not the number of currently displayed options.
     * For the latter, see {@link #indices}.
     */
    public int itemCount;
    
    /**
     * Array referencing the indices of the original view options which are currently displayed.
     * This array is only accurate after calling the {@link #reset()} method.
     */
    public int[] indices;
    
    /**
     * Whether {@link #reset()} adds the labels of all options to the matches.
     */
    public final boolean addOnReset;
    
	/**
	 * Initialization method.
	 * 
	 * @param source
	 */
    public ScreenSearchHelper(SearchableView source) {
        this.source = source;
        visible = new boolean[source.getOptionCount()];
        enabled = source.isEnabled();

        // The source must also be an element.ViewElement, or this cast throws ClassCastException.
        SearchConfig config = ((element.ViewElement) source).searchConfig;
        caseSensitive = config.caseSensitive;
        displayMode = config.displayMode;
        conditionType = config.conditionType;

        labels = new String[source.getLabelCount()];
        matches = new Hashtable();
        
        // Must be assigned before reset() below, which reads it to decide whether labels are
        // collected.
        addOnReset = source.hasDetachedData();
        
        reset();
        
        // Taken after reset() so it holds the matches as built at construction; later resets
        // change only matches, and with displayMode 1 getVisibleCount keeps reporting this
        // snapshot.
        initialMatches = (Hashtable) matches.clone();
    }

    /**
     * Method for adding a label to the list of matches, if such a label does not already exist in the list.
     * Labels are of String type; so integer or other number values will be added as string to the list, and 
     * subject to the same matching methods.
     * 
     * @param index 
     */
    public final void addLabel(int index) {
        final String label = source.getLabel(index);
        // Null labels are skipped and duplicates are stored once, so labels "a", "b", "a" give two
        // matches and a visible count of 2.
        if ((label != null) && !matches.containsKey(label)) {
            // the string value is used as its own key
            matches.put(label,label);
        }
    }
    
    /**
     * Returns the total number of matches for the options in the screen search.
     * Note that this is the number of matches - not the number of records in the view item itself.
     * 
     * @return Total number of matches.
     */
    public int getVisibleCount() {
        Hashtable toTest = (displayMode == 1) 
                ? initialMatches : matches;
        return toTest.size();
    }

    /**
     * Verify whether the given String value matches the condition.
     * Strings are normalized for case sensitivity if required, then the appropriate match is applied according
     * to the search conditions:
     * 
     * equalsNullSafe - match entire string
     * startsWith - match on beginning
     * endsWith - match on ending
     * indexOf - match anywhere
     * 
     * @param ref1 
     * @param condition_type 
     * @param ref2 
     * @param ref3 
     * @return boolean whether the given ref1 value matches the condition or not
     */
    public final boolean matchesCondition(String ref1, int condition_type, String ref2, String ref3) {
        if (DataUtils.isBlank(ref1)) {
        	// items that do not have a value will match always.
            return true; 
        }
        if ((ref2 == null) && (ref3 == null)) {
        	// Reached only when ref1 is not blank and both references are null.
        	return DataUtils.equalsNullSafe(ref1, ref2) || DataUtils.equalsNullSafe(ref1, ref3);
        } 
        
        // The parameter only chooses between the checkbox and text paths; the text comparison
        // below uses the conditionType field.
        if (condition_type != 11) {
            // *** string-based screen search ****
            String valueString = ref1.trim();
            String ref2_String = ref2;
            String ref3_String = ref3;
            // A null reference becomes "" so the other reference can still decide the match.
            ref2_String = (ref2_String == null) ? "" : ref2_String;
            ref3_String = (ref3_String == null) ? "" : ref3_String;
                
            if (!caseSensitive) {
                // *** normalize for case sensitivity ****
            	valueString = valueString.toLowerCase();
                ref2_String =  ref2_String.toLowerCase();
                ref3_String =  ref3_String.toLowerCase();
            }
            
            // For value "ab" and reference "xaby", case 0 matches while cases 1, 2 and 3 do not.
            switch (conditionType) {
            	case -1:
            	case 0:
            		return (ref2_String.indexOf(valueString) != -1) 
            			|| (ref3_String.indexOf(valueString) != -1);
            	case 1:
            		return (ref2_String.startsWith(valueString)) 
            			|| (ref3_String.startsWith(valueString));
            	case 2:
            		return (ref2_String.endsWith(valueString)) 
            			|| (ref3_String.endsWith(valueString));
            	case 3:
            		return DataUtils.equalsNullSafe(ref2_String, valueString) 
            			|| DataUtils.equalsNullSafe(ref3_String, valueString);
	            default:
	            	throw new RuntimeException("Movelet Screen Search Helper: unknown or invalid text condition type: "
	            			+ conditionType);
            }
            
        } else {
        	// checkbox item
        	if (ref1.equals("CODE_CHKBOX_NOFILTER")) {
        		return true;
        	} else if (ref1.equals("CODE_CHKBOX_UNSELECTED")) {
        		// Any reference other than "X", including null, counts as unselected; ref3 is
        		// ignored for checkboxes.
        		return !DataUtils.equalsNullSafe("X", ref2);
        	} else if (ref1.equals("X")) {
        		return DataUtils.equalsNullSafe("X", ref2);
        	} else {
        		return false; // unknown checkbox filter value
        	}
        }
    }

    /**
     * Reset the helper by clearing the matches hashtable, initializing all state arrays, and then adding the source 
     * labels to the matches hashtable if required.
     */
    public void reset() {
        matches.clear();
        // Reallocated on every reset, so every slot is null again.
        labels = new String[source.getLabelCount()];
        itemCount = source.getOptionCount();
        
        int i = 0;
        // The visible array keeps its construction-time length, while itemCount is read again from
        // the source.
        while (i < visible.length) {
        	visible[i] = true;
        	i++;
        }
        
        // The loop below runs over the current option count, which may differ from visible.length.
        indices = new int[itemCount];
        i = 0;
        while (i < itemCount) {
        	indices[i] = i;
            if (addOnReset) {
                addLabel(i);
            }
        	i ++;
        }
    }
}
