package com.syviria.oldapp.dreambook.recharge;

import com.syviria.oldapp.dreambook.manager.RankManager;
import com.syviria.oldapp.dreambook.model.User;
import com.syviria.oldapp.dreambook.model.gson.GsRank;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The weekly ranking through RankManager: the longest runs of correct answers first, and the
 * user's own place and run.
 */
@RunWith(RobolectricTestRunner.class)
public class RankTest {

    @Test
    public void theRankingPutsTheLongestRunsFirstAndGivesTheUsersPlace() throws Exception {
        BackendServer.ensureStarted();
        User user = new User();
        user.setUserID(10001);
        user.setLogin(true);
        MXRDBManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(user);

        final AtomicReference<GsRank> result = new AtomicReference<>();
        new RankManager().getRank(new RankManager.IRank() {
            @Override
            public void onRank(GsRank rank) {
                result.set(rank);
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (result.get() == null) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        GsRank rank = result.get();
        // the data lists the week unordered
        int previous = Integer.MAX_VALUE;
        for (GsRank.Rank row : rank.getQaChallengeRankingInfoList()) {
            assertTrue(row.getContinuousCorrectNum() <= previous);
            previous = row.getContinuousCorrectNum();
        }
        GsRank.Rank own = rank.getQaChallengeRankingInfoList().get(rank.getUserRanking() - 1);
        assertEquals("Lily", own.getUserName());
        assertEquals(own.getContinuousCorrectNum(), rank.getContinuousCorrectNum());
    }
}
