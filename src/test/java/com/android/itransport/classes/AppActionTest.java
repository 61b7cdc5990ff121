/*
 * Checks, without Android, how AppAction parses its packed strings. Names and descriptions split
 * on | into primary and alternate text. Option lists split on / and are paired by position with
 * the action list, and an action splits into a code, a :parameter and an |address. A getter is
 * read after each setter, so each case pins the result that one input gives.
 */
package com.android.itransport.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.itransport.classes.AppAction.AppActionOption;

import org.junit.Test;

import java.util.List;

/**
 * How an app action of the button mode reads its packed names, options and action: "|" parts
 * primary from alternate text, "/" separates options, ":" an action code from its parameter.
 */
public class AppActionTest {
    @Test
    public void namesSplitIntoPrimaryAndAlternate() {
        AppAction action = new AppAction();
        action.setName("Stop|Halte");
        assertEquals("Stop", action.getName());
        assertEquals("Halte", action.getNameAlt());
        // Without a |, the same text serves as the alternate name too.
        action.setName("Call");
        assertEquals("Call", action.getNameAlt());

        // The option list names also give the description and its alternate.
        action.setOptionListNames("Number of beds?|Aantal bedden?");
        assertEquals("Number of beds?", action.getDescription());
        assertEquals("Aantal bedden?", action.getDescriptionAlt());
    }

    @Test
    public void optionsPairNamesWithActionsParametersAndAddresses() {
        AppAction action = new AppAction();
        // A / at the start or end is ignored, so this string yields three options, not five.
        action.setOptionListNames("/Bed|Bed/Wheelchair|Rolstoel/Walking/");
        // Each action part pairs with the option in the same position; DONE:1|A1 gives the code
        // DONE, the parameter 1 and the address A1.
        action.setOptionListActions("/DONE:1|A1/DONE:2/WALK|A3/");
        List<AppActionOption> options = action.getAppActionOptions();
        assertEquals(3, options.size());
        assertOption(options.get(0), "Bed", "DONE", "1", "A1");
        assertEquals("Rolstoel", options.get(1).getOptionNameAlt());
        // An action without a | gives an empty address, and one without a : gives an empty
        // parameter.
        assertOption(options.get(1), "Wheelchair", "DONE", "2", "");
        assertOption(options.get(2), "Walking", "WALK", "", "A3");

        // An empty part after a separator reads as empty.
        action.setOptionListNames("Yes|/No|Nee");
        // DONE: gives an empty parameter and NO| an empty address.
        action.setOptionListActions("DONE:/NO|");
        assertEquals("", action.getAppActionOptions().get(0).getOptionNameAlt());
        assertOption(action.getAppActionOptions().get(0), "Yes", "DONE", "", "");
        assertOption(action.getAppActionOptions().get(1), "No", "NO", "", "");
    }

    @Test
    public void actionGivesItsParameterAndAddress() {
        AppAction action = new AppAction();
        // getAction returns the whole CALL:5, parameter included, and cuts off only a | part, as
        // the OPEN|DOOR case shows.
        action.setAction("CALL:5");
        assertEquals("CALL:5", action.getAction());
        assertEquals("5", action.getActionparameter());
        assertEquals("", action.getActionaddress());

        // Slashes around a single action are ignored as well.
        action.setAction("/BEDS:2|WARD2/");
        assertEquals("2", action.getActionparameter());
        assertEquals("WARD2", action.getActionaddress());

        action.setAction("OPEN|DOOR");
        assertEquals("OPEN", action.getAction());
        assertEquals("DOOR", action.getActionaddress());

        // A colon with nothing after it gives an empty parameter.
        action.setAction("CALL:");
        assertEquals("", action.getActionparameter());
    }

    @Test
    public void actionsAreTheSameByIdAndACloneReadsTheSame() {
        AppAction action = new AppAction();
        action.setId(4);
        action.setName("Stop|Halte");
        action.setAction("GO:5|A1");
        action.setOptionListNames("Yes|Ja");
        // The clone equals the original, and its derived parts (alternate name, address, options)
        // read the same.
        AppAction copy = action.clone();
        assertTrue(copy.equals(action));
        assertEquals("Halte", copy.getNameAlt());
        assertEquals("A1", copy.getActionaddress());
        assertEquals("Ja", copy.getAppActionOptions().get(0).getOptionNameAlt());

        // A code with an address but no parameter also survives cloning.
        action.setAction("WCH|LOBBY");
        copy = action.clone();
        assertEquals("WCH", copy.getAction());
        assertEquals("LOBBY", copy.getActionaddress());
    }

    /**
     * Checks one option's name, action code, parameter and address, in that order of arguments.
     */
    private static void assertOption(AppActionOption option, String name, String code, String parameter, String address) {
        assertEquals(name, option.getOptionName());
        assertEquals(code, option.getOptionAction());
        assertEquals(parameter, option.getOptionActionParameter());
        assertEquals(address, option.getOptionAddress());
    }
}
