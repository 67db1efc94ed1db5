/*
 * Checks start-up with a stored login and the main toolbar menu. LoginActivity forwards to
 * MainActivity and finishes; MainActivity stores event id "1" and shows the event home. Then each
 * menu entry, selected in turn, either puts its fragment into the main container or starts its
 * activity.
 */
package com.norrivik.event.raw;

import android.app.Fragment;
import android.os.Looper;
import android.view.Menu;
import android.widget.Toolbar;

import com.norrivik.event.raw.Activities.AttendeeChatActivity;
import com.norrivik.event.raw.Activities.BarcodeScannerActivity;
import com.norrivik.event.raw.Activities.ChangePasswordActivity;
import com.norrivik.event.raw.Activities.DisclaimerActivity;
import com.norrivik.event.raw.Activities.LoginActivity;
import com.norrivik.event.raw.Fragment.AboutEventFragment;
import com.norrivik.event.raw.Fragment.AttendeesFragment;
import com.norrivik.event.raw.Fragment.ChatListFragment;
import com.norrivik.event.raw.Fragment.EmergencyFragment;
import com.norrivik.event.raw.Fragment.EventHomeFragment;
import com.norrivik.event.raw.Fragment.FaqFragment;
import com.norrivik.event.raw.Fragment.FeedbackFragment;
import com.norrivik.event.raw.Fragment.GalleryFragment;
import com.norrivik.event.raw.Fragment.LocationFragment;
import com.norrivik.event.raw.Fragment.OrganisersFragment;
import com.norrivik.event.raw.Fragment.ScheduleFragment;
import com.norrivik.event.raw.Fragment.SpeakersFragment;
import com.norrivik.event.raw.my_library.PrefsHelper;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    @Test
    public void storedLoginOpensTheEventHomeAndTheMenuShowsEachScreen() {
        // A stored registration id and mobile number count as logged in, so the login screen moves
        // straight on.
        PrefsHelper.putString(context, "reg_id", "1");
        PrefsHelper.putString(context, "reg_mobile", "9876543210");
        LoginActivity login = start(LoginActivity.class);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());

        final MainActivity main = start(MainActivity.class);
        // MainActivity stores the default event id "1" when it is created.
        assertEquals("1", PrefsHelper.getString(context, "Event_id"));
        assertTrue(shown(main) instanceof EventHomeFragment);
        // The home screen fills its content asynchronously, hence the wait for the event title.
        waitUntil(() -> shows(main, "Norrivik Summit 2026"));

        // Pairs each menu id with the fragment it shows or the activity it starts; the size check
        // below makes a new menu entry fail until it gets a row here.
        Object[][] entries = {
                {R.id.nav_about, AboutEventFragment.class}, {R.id.nav_schedule, ScheduleFragment.class},
                {R.id.nav_speakers, SpeakersFragment.class}, {R.id.nav_organisers, OrganisersFragment.class},
                {R.id.nav_attendees, AttendeesFragment.class}, {R.id.nav_chat_list, ChatListFragment.class},
                {R.id.nav_gallery, GalleryFragment.class}, {R.id.nav_location, LocationFragment.class},
                {R.id.nav_emergency, EmergencyFragment.class}, {R.id.nav_feedback, FeedbackFragment.class},
                {R.id.nav_faq, FaqFragment.class}, {R.id.nav_home, EventHomeFragment.class},
                {R.id.nav_barcode_scanner, BarcodeScannerActivity.class}, {R.id.nav_attendee_chat, AttendeeChatActivity.class},
                {R.id.nav_change_password, ChangePasswordActivity.class}, {R.id.nav_disclaimer, DisclaimerActivity.class}};
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar_main)).getMenu();
        assertEquals(entries.length, menu.size());
        for (Object[] entry : entries) {
            // Every entry must be handled, which onOptionsItemSelected reports by returning true.
            assertTrue(main.onOptionsItemSelected(menu.findItem((Integer) entry[0])));
            // Idling the main looper lets the fragment transaction commit before the shown
            // fragment is checked.
            shadowOf(Looper.getMainLooper()).idle();
            Class<?> screen = (Class<?>) entry[1];
            // Subclasses of android.app.Fragment must appear in the container; any other class
            // must have been started as an activity.
            if (Fragment.class.isAssignableFrom(screen)) {
                assertEquals(screen, shown(main).getClass());
            } else {
                // Popping the intent makes each activity entry see only the start it caused.
                assertEquals(screen.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            }
        }
    }

    /**
     * The fragment currently in the main container, looked up through the framework fragment
     * manager.
     */
    private static Fragment shown(MainActivity main) {
        return main.getFragmentManager().findFragmentById(R.id.main_container);
    }
}
