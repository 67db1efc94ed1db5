package com.norrivik.event.raw.Activities;

import android.content.Intent;
import android.view.View;

import com.norrivik.event.raw.AppTestBase;
import com.norrivik.event.raw.R;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AwardWinnerDetailsActivityTest extends AppTestBase {

    @Test
    public void splitsTheCategoryIntoWinnersAndNominees() {
        signIn();
        AwardWinnerDetailsActivity activity = start(AwardWinnerDetailsActivity.class,
                new Intent(context, AwardWinnerDetailsActivity.class).putExtra("Category_Id", "1"));
        final View winners = activity.findViewById(R.id.recycler_view_winner);
        final View nominees = activity.findViewById(R.id.recycler_view_nomine);
        waitUntil(() -> shows(nominees, "Liv Johansen"));

        assertTrue(shows(winners, "Astrid Hagen"));
        assertTrue(shows(winners, "Most inspiring session of the summit"));
        assertFalse(shows(winners, "Nils Eide"));
        assertTrue(shows(nominees, "Nils Eide"));
        assertFalse(shows(nominees, "Astrid Hagen"));
        assertFalse(shows(activity, "Best Stand"));
    }

    @Test
    public void anErrorStopsTheSpinnerAndAsksToTryAgain() {
        signIn();
        failNext("getWinners");
        final AwardWinnerDetailsActivity activity = start(AwardWinnerDetailsActivity.class,
                new Intent(context, AwardWinnerDetailsActivity.class).putExtra("Category_Id", "1"));
        waitUntil(() -> askedToTryAgain() && activity.findViewById(R.id.progress_view).getVisibility() == View.GONE);
    }
}
