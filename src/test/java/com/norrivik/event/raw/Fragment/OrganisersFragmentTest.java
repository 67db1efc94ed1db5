/*
 * Exercises the organisers list on the main screen under Robolectric. It checks what each row
 * shows and the detail screen a tap opens, and that a further page is fetched when the list
 * reaches its end. It checks that pull-to-refresh acts only at the top, and that a recycled row
 * rebound to an organiser with an empty position drops its old label and opens nothing. Each test
 * starts from openOrganisers and reads rows directly out of the RecyclerView's view tree.
 */
package com.norrivik.event.raw.Fragment;

import static org.junit.Assert.assertNull;
import java.util.Map;
import java.util.List;
import java.util.Arrays;
import org.json.JSONObject;
import com.norrivik.event.raw.my_library.ApiClient;
import com.norrivik.event.raw.model.Organiser;
import com.norrivik.event.raw.adapter.OrganiserAdapter;
import backend.BackendServer;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.norrivik.event.raw.Activities.OrganiserDescriptionActivity;
import com.norrivik.event.raw.AppTestBase;
import com.norrivik.event.raw.MainActivity;
import com.norrivik.event.raw.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrganisersFragmentTest extends AppTestBase {

    private MainActivity openOrganisers() {
        return openScreen(R.id.nav_organisers, "Ida Lund");
    }

    /**
     * Walks two levels of first children below the list and takes the child at position there, so
     * every lookup depends on this nesting in the layouts; a layout change breaks all three tests.
     */
    private static View row(RecyclerView list, int position) {
        return ((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(0)).getChildAt(position);
    }

    @Test
    public void rowsShowAdminOrCoordinatorAndOpenTheDetail() {
        MainActivity main = openOrganisers();
        RecyclerView list = main.findViewById(R.id.recycler_view_organisers);
        // Rows show a label, not the stored position: the last test builds Lars Haugen with
        // position "1", and his row reads Admin.
        assertTrue(shows(row(list, 0), "Lars Haugen") && shows(row(list, 0), "Admin"));
        assertTrue(shows(row(list, 2), "Ola Berg") && shows(row(list, 2), "Co-ordinator"));

        row(list, 0).performClick();
        // getNextStartedActivity pops the intent the click started; starting the detail from it
        // shows what that row's organiser carried, down to the email.
        Intent next = shadowOf(main).getNextStartedActivity();
        OrganiserDescriptionActivity detail = start(OrganiserDescriptionActivity.class, next);
        assertTrue(shows(detail, "Lars Haugen"));
        assertTrue(shows(detail, "Admin"));
        assertTrue(shows(detail, "lars@norrivik.example"));
    }

    @Test
    public void pagesLoadAtTheEndWhileSomeRemainAndRefreshOnlyAtTheTop() {
        final MainActivity main = openOrganisers();
        final RecyclerView list = main.findViewById(R.id.recycler_view_organisers);
        View more = main.findViewById(R.id.progressBar_endless);
        // The first load brings one page of ten rows.
        assertEquals(10, list.getAdapter().getItemCount());

        // Earlier requests are counted so that the checks below see only the ones caused by
        // scrolling.
        int before = BackendServer.requests("getEventOrganizer").size();
        list.scrollToPosition(9);
        // Reaching the last row while more remain shows the footer spinner at once and starts the
        // next page.
        assertEquals(View.VISIBLE, more.getVisibility());
        list.scrollToPosition(9);
        // Waiting until no call runs on ApiClient's dispatcher makes sure any extra page request
        // would already be recorded before it is counted.
        waitUntil(() -> shows(main, "Maja Aas") && ApiClient.dispatcher.runningCallsCount() == 0);
        assertEquals(12, list.getAdapter().getItemCount());
        // The second scroll, while the page loaded, asked for nothing more
        List<Map<String, String>> sent = BackendServer.requests("getEventOrganizer");
        assertEquals(before + 1, sent.size());
        // Pages are numbered from 1, so the first extra request asks for page "2".
        assertEquals("2", sent.get(before).get("page_no"));
        list.scrollToPosition(11);
        // With all 12 rows loaded nothing remains, so reaching the end no longer shows the
        // spinner.
        assertEquals(View.GONE, more.getVisibility());

        SwipeRefreshLayout refresh = main.findViewById(R.id.refresh);
        pull(refresh);
        // Pulled while scrolled down, the refresh stops at once and the 12 rows stay.
        assertFalse(refresh.isRefreshing());
        assertEquals(12, list.getAdapter().getItemCount());

        list.scrollToPosition(0);
        pull(refresh);
        assertTrue(refresh.isRefreshing());
        // Pulled at the top, the refresh reloads only the first page, so 12 rows become 10 and
        // Maja Aas disappears.
        waitUntil(() -> list.getAdapter().getItemCount() == 10 && !shows(main, "Maja Aas"));
    }

    @Test
    public void reusedRowOfAnOrganiserWithoutPositionShowsNoneAndOpensNothing() throws Exception {
        MainActivity main = openOrganisers();
        RecyclerView list = main.findViewById(R.id.recycler_view_organisers);
        JSONObject admin = new JSONObject().put("id", 2).put("name", "Lars Haugen").put("position", "1").put("email", "lars@norrivik.example");
        OrganiserAdapter adapter = new OrganiserAdapter(Arrays.asList(new Organiser(admin),
                new Organiser(new JSONObject(admin.toString()).put("name", "Guest host").put("position", ""))));
        // The holder is made outside the list and bound twice, the way a recycled row is rebound.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        // Binding the organiser with an empty position must clear the Admin label left by the
        // first binding.
        assertFalse(shows(holder.itemView, "Admin"));
        holder.itemView.performClick();
        // A tap on that row starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
