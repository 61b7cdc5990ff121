/*
 * Loads the app actions and waits for all four, then sends requests through AppActionWS twice:
 * under a wrong and then under a right app action password, checking where each answer lands.
 * Between the two sends the password is written to the shared preferences and then loaded into
 * GlobalVariables with RefreshSettings. The helpers build a request for a given element and find a
 * loaded action by id.
 */
package com.android.itransport;

import static org.junit.Assert.assertEquals;

import com.android.itransport.async.AppActionWS;
import com.android.itransport.async.GetAppActions;
import com.android.itransport.classes.AppAction;
import com.android.itransport.classes.AppActionDescription;
import com.android.itransport.classes.AppActionWSRequest;
import com.android.itransport.classes.GlobalVariables;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The rule the button mode rests on: the server's answers to a sent app action go to the loaded
 * action of that user interface element only; a refusal shows as an error and stores nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AppActionWSTest {
    @Rule
    public final Host host = new Host();

    @Test
    public void answersGoToTheActionSentAndRefusalsShowAsErrors() throws Exception {
        host.setting("idAppActionPassword", "0000");
        host.launch();
        new GetAppActions(host.app).execute();
        host.waitFor("the app actions loaded", 10000, () -> GlobalVariables.LoadedAppActions.size() == 4);

        send(2, new AppActionDescription("CALL", 5, "DESK", 0));
        // The refusal names device 1112, the pager number that Host writes into the settings.
        host.waitFor("the refusal shown", 10000, () -> Host.infoToast().equals("Invalid app action password for device 1112\n"));
        // An action with no answer has an empty response, not null.
        assertEquals("", action(2).getResponseRss());

        host.setting("idAppActionPassword", "4321");
        GlobalVariables.RefreshSettings(host.app);
        send(2, new AppActionDescription("CALL", 5, "DESK", 0));
        host.waitFor("the answer stored", 10000, () -> "Received CALL (5) x0".equals(action(2).getResponseRss()));
        // Element 1 still has no response, so the answer reached action 2 only.
        assertEquals("", action(1).getResponseRss());

        send(1, new AppActionDescription("DONE", 1, "A1", 0), new AppActionDescription("DONE", 2, "A2", 0));
        // Two descriptions in one request: the stored response ends as the answer to the second,
        // DONE with maximum 2.
        host.waitFor("the last of both answers stored", 10000, () -> "Received DONE (2) x0".equals(action(1).getResponseRss()));
    }

    private void send(int element, AppActionDescription... descriptions) {
        AppActionWSRequest request = new AppActionWSRequest();
        request.setUIElement(element);
        request.setAddress("WARD1");
        // List.of gives an immutable list, so the request gets a mutable ArrayList copy.
        request.setAppActionDescriptions(new ArrayList<>(List.of(descriptions)));
        new AppActionWS(host.app).execute(request);
    }

    private static AppAction action(int id) {
        for (AppAction action : GlobalVariables.LoadedAppActions) {
            if (action.getId() == id) {
                return action;
            }
        }
        // Fails the test rather than returning null when no loaded action has that id.
        throw new AssertionError("No app action " + id);
    }
}
