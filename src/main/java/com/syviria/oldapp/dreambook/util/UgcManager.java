package com.syviria.oldapp.dreambook.util;

import com.syviria.dreammoments.util.DreamGroupCacheDataUtilOperate;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.model.Button3D;
import com.syviria.oldapp.dreambook.model.Vector3D;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The buttons a reader added to the pages of a book (UGC: a picture, video, link, comment or
 * voice), one JSON file a page in the book's others/ugc/ folder ("3.json" for page 3), each
 * button by its id with its kind, resource and position.
 */
public class UgcManager {

    private final String mCustomPath;
    /** page index to its buttons by id, as loaded or changed */
    private final Map<String, HashMap<String, Button3D>> mPages = new HashMap<String, HashMap<String, Button3D>>();
    private Button3D mBeingEdited;

    public UgcManager(String bookPath) {
        mCustomPath = ARUtil.getInstance().getCustomBtnJsonPath(bookPath);
    }

    /** the folder of the pages' button files */
    public String getCustomPath() {
        return mCustomPath;
    }

    /** the page's buttons by id (empty when it has none) */
    public HashMap<String, Button3D> getAllUgcByPageIndex(String pageIndex) {
        HashMap<String, Button3D> buttons = mPages.get(pageIndex);
        if (buttons == null) {
            buttons = load(pageIndex);
            mPages.put(pageIndex, buttons);
        }
        return buttons;
    }

    public void addUgc(String pageIndex, Button3D button) {
        getAllUgcByPageIndex(pageIndex).put(button.getID(), button);
        save(pageIndex);
    }

    public void removeUgc(String pageIndex, Button3D button) {
        getAllUgcByPageIndex(pageIndex).remove(button.getID());
        save(pageIndex);
    }

    public void updateUgcPosition(String pageIndex, String id, Vector3D position) {
        Button3D button = getAllUgcByPageIndex(pageIndex).get(id);
        if (button != null) {
            button.setPosition(position);
            save(pageIndex);
        }
    }

    /** the button whose resource the next add replaces; null: the next add makes a new button */
    public void setBeingEditedButton3D(Button3D button) {
        mBeingEdited = button;
    }

    /** gives the button being edited the new resource; false when none is being edited */
    public boolean editButtonSuccessful(String pageIndex, String url) {
        if (mBeingEdited == null) {
            return false;
        }
        mBeingEdited.setUrl(url);
        getAllUgcByPageIndex(pageIndex).put(mBeingEdited.getID(), mBeingEdited);
        mBeingEdited = null;
        save(pageIndex);
        return true;
    }

    /** writes every page's buttons */
    public void saveUgcs() {
        for (String pageIndex : mPages.keySet()) {
            save(pageIndex);
        }
    }

    /** a DIY book keeps its buttons the same way */
    public void saveUgcForDiy() {
        saveUgcs();
    }

    private void save(String pageIndex) {
        JSONObject page = new JSONObject();
        try {
            for (Button3D button : getAllUgcByPageIndex(pageIndex).values()) {
                page.put(button.getID(), new JSONObject()
                        .put("actionType", button.getActionType().name())
                        .put("url", button.getUrl())
                        .put("source", button.getSource())
                        .put("x", button.getPosition().getX())
                        .put("y", button.getPosition().getY())
                        .put("z", button.getPosition().getZ()));
            }
        } catch (JSONException e) {
            MXRDebug.printError("UgcManager: " + e);
            return;
        }
        DreamGroupCacheDataUtilOperate.writerDataToCache(mCustomPath + pageIndex + ".json", page.toString());
    }

    private HashMap<String, Button3D> load(String pageIndex) {
        HashMap<String, Button3D> buttons = new LinkedHashMap<String, Button3D>();
        try {
            JSONObject page = new JSONObject(DreamGroupCacheDataUtilOperate.getDataFromCache(mCustomPath + pageIndex + ".json"));
            for (Iterator<String> ids = page.keys(); ids.hasNext(); ) {
                String id = ids.next();
                JSONObject o = page.getJSONObject(id);
                Button3D button = new Button3D();
                button.setID(id);
                button.setIsCustom(true);
                button.setActionType(MXRConstant.ACTION_TYPE.valueOf(o.optString("actionType", "UN_KNOW")));
                button.setUrl(o.optString("url", null));
                button.setSource(o.optString("source", null));
                button.setPosition(new Vector3D((float) o.optDouble("x"), (float) o.optDouble("y"), (float) o.optDouble("z")));
                buttons.put(id, button);
            }
        } catch (JSONException | IllegalArgumentException e) {
            // no buttons on this page yet
        }
        return buttons;
    }
}
