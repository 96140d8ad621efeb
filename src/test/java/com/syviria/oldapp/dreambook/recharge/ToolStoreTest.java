package com.syviria.oldapp.dreambook.recharge;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.syviria.oldapp.dreambook.manager.ToolStoreManager;
import com.syviria.oldapp.dreambook.model.User;
import com.syviria.oldapp.dreambook.model.gson.GsTools;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;
import backend.UserEndpoints;
import com.syviria.oldapp.dreambook.start.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The tool store through ToolStoreManager against the backend stand-in: a tool is bought with
 * the user's diamonds, its price taken from them, and refused when they are too few.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolStoreTest {

    private static final int USER = 10001;
    private BackendServer server;

    @Before
    public void setUp() {
        server = BackendServer.ensureStarted();
        User user = new User();
        user.setUserID(USER);
        user.setLogin(true);
        MXRDBManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(user);
        synchronized (server.store) {
            UserEndpoints.user(server.store, USER).addProperty("diamonds", 50);
        }
    }

    @Test
    public void buyingTakesThePriceFromTheDiamondsAndIsRefusedWhenTheyAreTooFew() throws Exception {
        ToolStoreManager manager = new ToolStoreManager();
        final List<GsTools.ToolModel> tools = new ArrayList<>();
        manager.getTools(1, new ToolStoreManager.ILoadData() {
            @Override
            public void onTools(List<GsTools.ToolModel> toolModels, boolean hasMore) {
                tools.addAll(toolModels);
            }

            @Override
            public void onError() {
            }
        });
        AppHost.waitFor(() -> !tools.isEmpty(), 10000);
        GsTools.ToolModel relive = find(tools, 1, 50);
        int cards = player().get("reliveCardNum").getAsInt();

        assertEquals("bought", buy(manager, relive));
        assertEquals(50 - relive.getCoinNum(), diamonds());
        assertEquals(cards + relive.getNum(), player().get("reliveCardNum").getAsInt());

        // the rest, as the store reads it, is below that price now
        final AtomicReference<Integer> mxz = new AtomicReference<>();
        manager.getCurrentMxz(RuntimeEnvironment.getApplication(), new ToolStoreManager.Imxz() {
            @Override
            public void onMxz(int value) {
                mxz.set(value);
            }

            @Override
            public void onMxzFailure() {
            }
        });
        AppHost.waitFor(() -> mxz.get() != null, 10000);
        assertEquals(50 - relive.getCoinNum(), (int) mxz.get());
        assertTrue(mxz.get() < relive.getCoinNum());
        assertEquals("refused", buy(manager, relive));
        assertEquals(50 - relive.getCoinNum(), diamonds());
        assertEquals(cards + relive.getNum(), player().get("reliveCardNum").getAsInt());
    }

    /** a tool of the type that costs more than half of maxPrice and at most maxPrice */
    private static GsTools.ToolModel find(List<GsTools.ToolModel> tools, int type, int maxPrice) {
        for (GsTools.ToolModel tool : tools) {
            if (tool.getType() == type && tool.getCoinNum() > maxPrice / 2 && tool.getCoinNum() <= maxPrice) {
                return tool;
            }
        }
        throw new AssertionError("no such tool");
    }

    private String buy(ToolStoreManager manager, GsTools.ToolModel tool) throws Exception {
        final AtomicReference<String> result = new AtomicReference<>();
        manager.buyTool(RuntimeEnvironment.getApplication(), tool, new ToolStoreManager.IBuy() {
            @Override
            public void onBuySuccess() {
                result.set("bought");
            }

            @Override
            public void onBuyFailure() {
                result.set("refused");
            }
        });
        AppHost.waitFor(() -> result.get() != null, 10000);
        return result.get();
    }

    private int diamonds() {
        synchronized (server.store) {
            return UserEndpoints.user(server.store, USER).get("diamonds").getAsInt();
        }
    }

    private JsonObject player() {
        synchronized (server.store) {
            for (JsonElement player : server.store.data("quiz").getAsJsonArray("players")) {
                if (player.getAsJsonObject().get("userId").getAsInt() == USER) {
                    return player.getAsJsonObject();
                }
            }
        }
        throw new AssertionError("no challenge record");
    }

}
