/*
 * Parses one book's config.xml with a pull parser into a single shared instance whose lists and
 * maps are refilled on each parse. parse clears everything and walks the start tags. It keeps the
 * event or card course whose element is open, so nested elements attach to it, and files every
 * other known element into its own collection. After the walk it sorts the markers by page, lists
 * their page indexes and gives each book button the kind of its touch event's first action. The
 * getters return the live collections, which the next parse or clearAll empties.
 */
package com.syviria.oldapp.dreambook.util;

import android.content.Context;
import android.util.Xml;

import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.model.Audio;
import com.syviria.oldapp.dreambook.model.BaseAction;
import com.syviria.oldapp.dreambook.model.BaseEvent;
import com.syviria.oldapp.dreambook.model.BaseModel;
import com.syviria.oldapp.dreambook.model.Button3D;
import com.syviria.oldapp.dreambook.model.Button3DZone;
import com.syviria.oldapp.dreambook.model.CardCourse;
import com.syviria.oldapp.dreambook.model.CommonModel3D;
import com.syviria.oldapp.dreambook.model.CustomModel3D;
import com.syviria.oldapp.dreambook.model.Environment;
import com.syviria.oldapp.dreambook.model.Game;
import com.syviria.oldapp.dreambook.model.Image2D;
import com.syviria.oldapp.dreambook.model.Marker;
import com.syviria.oldapp.dreambook.model.Model3D;
import com.syviria.oldapp.dreambook.model.PPT;
import com.syviria.oldapp.dreambook.model.Page;
import com.syviria.oldapp.dreambook.model.ReadThroughAudio;
import com.syviria.oldapp.dreambook.model.Size;
import com.syviria.oldapp.dreambook.model.Vector2D;
import com.syviria.oldapp.dreambook.model.Vector3D;
import com.syviria.oldapp.dreambook.model.Video2D;
import com.syviria.oldapp.dreambook.model.Website;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads a book's others/config.xml: its environment, resources (id to a file of the book's
 * folder), markers (page images) with their pages, courses, card courses and events. An event
 * ("DE_EVENT_TRACKED+" a marker id, "DE_EVENT_TOUCH_BUTTON+" a button id, ...) holds the actions
 * it runs: buttons (hot spots), audio, pictures, videos, web pages, slide shows, models, games.
 */
public class XMLParse {

    /**
     * One instance holds the config of the book parsed last.
     */
    private static XMLParse sInstance;

    private Context mContext;
    private Environment mEnvironment;
    /**
     * Resource id to the absolute path of its file under the book folder; a later resource with
     * the same id replaces the earlier one.
     */
    private final HashMap<String, String> mResources = new HashMap<String, String>();
    private final ArrayList<Marker> mMarkers = new ArrayList<Marker>();
    /**
     * Markers whose electronic attribute is exactly "0"; every other marker, including one without
     * the attribute, goes to mMarkers.
     */
    private final ArrayList<Marker> mNonElectronicMarkers = new ArrayList<Marker>();
    private final ArrayList<Integer> mPageIndexs = new ArrayList<Integer>();
    /**
     * Event id to its event; an id seen twice keeps only the later event.
     */
    private final HashMap<String, BaseEvent> mEvents = new HashMap<String, BaseEvent>();
    /**
     * Values are ReadThroughAudio objects keyed by course id.
     */
    private final HashMap<String, Object> mCourses = new HashMap<String, Object>();
    private final ArrayList<CardCourse> mCardCourses = new ArrayList<CardCourse>();
    /**
     * Filled while model elements are read; model decides which element's values stay.
     */
    private final HashMap<String, String> mCustomModelUnityInfo = new HashMap<String, String>();
    private Size mMarkerSize;

    public static synchronized XMLParse getInstance() {
        if (sInstance == null) {
            sInstance = new XMLParse();
        }
        return sInstance;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Shares the instance lock with parse, so clearing cannot interleave with a parse in progress.
     */
    public synchronized void clearAll() {
        mEnvironment = null;
        mResources.clear();
        mMarkers.clear();
        mNonElectronicMarkers.clear();
        mPageIndexs.clear();
        mEvents.clear();
        mCourses.clear();
        mCardCourses.clear();
        mCustomModelUnityInfo.clear();
        mMarkerSize = null;
    }

    /**
     * reads the config of the book guid in bookPath; a missing file leaves no markers, a broken one
     * those read before the break
     */
    public synchronized void parse(String guid, String bookPath, String configPath) {
        // Clearing first means a missing or unreadable file leaves empty collections rather than
        // the previous book's.
        clearAll();
        File config = new File(configPath);
        if (!config.isFile()) {
            return;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(config);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            BaseEvent event = null;
            CardCourse cardCourse = null;
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                // Closing an event or cardCourse element ends its grouping, so later elements
                // outside it are not added to it; other end tags change nothing.
                if (type == XmlPullParser.END_TAG) {
                    if ("event".equals(parser.getName())) {
                        event = null;
                    } else if ("cardCourse".equals(parser.getName())) {
                        cardCourse = null;
                    }
                    continue;
                }
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                if ("environment".equals(tag)) {
                    mEnvironment = environment(parser);
                    // The marker size comes from the environment element's width and height, 0 for
                    // each when absent or not an integer.
                    mMarkerSize = new Size(integer(parser, "width", 0), integer(parser, "height", 0));
                } else if ("resource".equals(tag)) {
                    // Paths resolve against the book folder: with path "res/a.mp3" the stored
                    // value is the absolute path of bookPath/res/a.mp3.
                    mResources.put(attr(parser, "id"), new File(bookPath, attr(parser, "path")).getAbsolutePath());
                } else if ("marker".equals(tag)) {
                    // Like every helper here, marker reads the attributes of the start tag the
                    // parser currently sits on.
                    Marker marker = marker(parser, bookPath);
                    if ("0".equals(attr(parser, "electronic"))) {
                        mNonElectronicMarkers.add(marker);
                    } else {
                        mMarkers.add(marker);
                    }
                } else if ("course".equals(tag)) {
                    // A course element gives a ReadThroughAudio keyed by its id; a repeated id
                    // keeps the later one.
                    ReadThroughAudio course = new ReadThroughAudio();
                    course.setCourseID(attr(parser, "id"));
                    course.setAudioID(attr(parser, "audioID"));
                    course.setStartTime(decimal(parser, "startTime", 0));
                    course.setEndTime(decimal(parser, "endTime", -1));
                    mCourses.put(course.getCourseID(), course);
                } else if ("cardCourse".equals(tag)) {
                    cardCourse = cardCourse(parser);
                    // The card course stays open until its end tag, collecting each cardPage index
                    // into its list in file order.
                    mCardCourses.add(cardCourse);
                } else if ("cardPage".equals(tag) && cardCourse != null) {
                    cardCourse.getPageIndexs().add(integer(parser, "index", 0));
                } else if ("event".equals(tag)) {
                    // Every element up to this event's end tag is tried as one of its actions.
                    event = new BaseEvent();
                    event.setID(attr(parser, "id"));
                    mEvents.put(event.getID(), event);
                } else if (event != null) {
                    BaseAction action = action(parser, tag);
                    if (action != null) {
                        // Actions keep file order inside the event's instance group; typeButtons
                        // relies on the first of them.
                        event.getInstanceGroup().getActions().add(action);
                    }
                }
            }
        } catch (Exception e) {
            MXRDebug.print("XMLParse: " + e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
        // Ascending page order; Collections.sort is stable, so markers on the same page keep their
        // file order.
        Collections.sort(mMarkers, new Comparator<Marker>() {
            @Override
            public int compare(Marker a, Marker b) {
                return a.getPageIndex() - b.getPageIndex();
            }
        });
        for (Marker marker : mMarkers) {
            mPageIndexs.add(marker.getPageIndex());
        }
        // Runs after the whole file is read because a button's touch event may come after the
        // event that shows the button.
        typeButtons();
    }

    /** a book button's kind is that of the first action its touch event runs */
    private void typeButtons() {
        // Example: a button "b7" and an event "DE_EVENT_TOUCH_BUTTON+b7" whose first action is a
        // Video2D give the button DE_ACTION_2D_VIDEO; a zone looks up
        // "DE_EVENT_TOUCH_ZONE_BUTTON+" plus its id instead. With no such event, or an empty one,
        // the kind stays as it was.
        for (BaseEvent event : mEvents.values()) {
            for (BaseAction action : event.getInstanceGroup().getActions()) {
                if (!(action instanceof Button3D)) {
                    continue;
                }
                Button3D button = (Button3D) action;
                String prefix = button instanceof Button3DZone ? "DE_EVENT_TOUCH_ZONE_BUTTON+" : "DE_EVENT_TOUCH_BUTTON+";
                BaseEvent touch = mEvents.get(prefix + button.getID());
                if (touch != null && touch.getInstanceGroup().getActions().size() > 0) {
                    button.setActionType(actionType(touch.getInstanceGroup().getActions().get(0)));
                }
            }
        }
    }

    /**
     * The checks run in this order and the first match wins; an action passing none gets UN_KNOW.
     */
    private static MXRConstant.ACTION_TYPE actionType(BaseAction action) {
        if (action instanceof Audio) {
            return MXRConstant.ACTION_TYPE.DE_ACTION_AUDIO;
        } else if (action instanceof Image2D) {
            return MXRConstant.ACTION_TYPE.DE_ACTION_2D_IMAGE;
        } else if (action instanceof Video2D) {
            return MXRConstant.ACTION_TYPE.DE_ACTION_2D_VIDEO;
        } else if (action instanceof Website) {
            return MXRConstant.ACTION_TYPE.DE_ACTION_WEBSITE;
        } else if (action instanceof BaseModel || action instanceof Game) {
            return MXRConstant.ACTION_TYPE.DE_ACTION_3D_MODEL;
        } else if (action instanceof Button3D) {
            return MXRConstant.ACTION_TYPE.DE_ACTION_3D_BUTTON;
        }
        return MXRConstant.ACTION_TYPE.UN_KNOW;
    }

    private Environment environment(XmlPullParser parser) {
        Environment environment = new Environment();
        // Every environment attribute but bookModeType defaults to "0" when absent; bookModeType
        // gives NEW_BOOK only for "1", anything else UN_KNOW.
        environment.setTemplateID(attr(parser, "templateID", "0"));
        environment.setTrackMode(attr(parser, "trackMode", "0"));
        environment.setBookModeType("1".equals(attr(parser, "bookModeType"))
                ? MXRConstant.BOOK_MODE_TYPE.NEW_BOOK : MXRConstant.BOOK_MODE_TYPE.UN_KNOW);
        environment.setCard4DType(attr(parser, "card4DType", "0"));
        environment.setExistModel(attr(parser, "existModel", "0"));
        environment.setContinuousScan(attr(parser, "continuousScan", "0"));
        environment.setProgressBar(attr(parser, "progressBar", "0"));
        environment.setPromptType(attr(parser, "promptType", "0"));
        environment.setRecognitionType(attr(parser, "recognitionType", "0"));
        environment.setModelSwitching(attr(parser, "modelSwitching", "0"));
        return environment;
    }

    private Marker marker(XmlPullParser parser, String bookPath) {
        Marker marker = new Marker();
        marker.setMarkerID(attr(parser, "id"));
        marker.setPath(new File(bookPath, attr(parser, "path")).getAbsolutePath());
        // The folder name defaults to the marker id, the region to (0, 0) and the page index to 0.
        marker.setFolderName(attr(parser, "folder", marker.getMarkerID()));
        marker.setRegion(new Vector2D(decimal(parser, "regionX", 0), decimal(parser, "regionY", 0)));
        Page page = new Page();
        page.setPageIndex(integer(parser, "page", 0));
        page.setMarkerID(marker.getMarkerID());
        page.setCourseID(attr(parser, "course"));
        marker.setPage(page);
        return marker;
    }

    private CardCourse cardCourse(XmlPullParser parser) {
        CardCourse course = new CardCourse();
        course.setChapterID(attr(parser, "id"));
        course.setParentChapterID(attr(parser, "parentID"));
        course.setCardName(attr(parser, "name"));
        course.setLockScore(integer(parser, "lockScore", 0));
        course.setTestPaperCount(integer(parser, "testPaperCount", 0));
        // Only "1" locks; a missing or other value leaves the card course unlocked.
        course.setLocked("1".equals(attr(parser, "locked")));
        return course;
    }

    /** the action an element of an event stands for, null for an element it does not know */
    private BaseAction action(XmlPullParser parser, String tag) {
        BaseAction action;
        if ("button".equals(tag) || "zone".equals(tag)) {
            // A zone element gives a Button3DZone, which typeButtons matches with the zone touch
            // event prefix.
            Button3D button = "zone".equals(tag) ? new Button3DZone() : new Button3D();
            button.setImageID(attr(parser, "imageID"));
            button.setType(integer(parser, "type", 0));
            button.setButtonType(integer(parser, "buttonType", 0));
            button.setAnimationTypes(integer(parser, "animationTypes", 0));
            // Buttons lie in the page plane: y is fixed at 0 for the position and at 1 for the
            // scale, and the x and z scales default to 1.
            button.setPosition(new Vector3D(decimal(parser, "x", 0), 0f, decimal(parser, "z", 0)));
            button.setScale(new Vector3D(decimal(parser, "scaleX", 1), 1f, decimal(parser, "scaleZ", 1)));
            action = button;
        } else if ("audio".equals(tag)) {
            Audio audio = new Audio();
            audio.setAudioID(attr(parser, "audioID"));
            // The unique audio id is the same audioID attribute read above.
            audio.setUniqueAudioID(attr(parser, "audioID"));
            audio.setStartTime(decimal(parser, "startTime", 0));
            // The end time is -1 when the attribute is absent or not a number, for audio, video
            // and courses alike.
            audio.setEndTime(decimal(parser, "endTime", -1));
            audio.setLoop("1".equals(attr(parser, "loop")));
            action = audio;
        } else if ("image".equals(tag)) {
            Image2D image = new Image2D();
            image.setImageID(attr(parser, "imageID"));
            image.setResStoreSource(integer(parser, "resStoreSource", 0));
            image.setResStoreResNameUrl(attr(parser, "url"));
            action = image;
        } else if ("video".equals(tag)) {
            Video2D video = new Video2D();
            video.setVideoID(attr(parser, "videoID"));
            video.setShowType(attr(parser, "showType", "0"));
            video.setStartTime(decimal(parser, "startTime", 0));
            video.setEndTime(decimal(parser, "endTime", -1));
            video.setResStoreSource(integer(parser, "resStoreSource", 0));
            video.setResStoreResNameUrl(attr(parser, "url"));
            action = video;
        } else if ("website".equals(tag)) {
            Website website = new Website();
            website.setLink(attr(parser, "link"));
            website.setLinkSource(attr(parser, "linkSource"));
            action = website;
        } else if ("ppt".equals(tag)) {
            PPT ppt = new PPT();
            ppt.setMPPTID(attr(parser, "pptID"));
            action = ppt;
        } else if ("game".equals(tag)) {
            Game game = new Game();
            game.setGameID(attr(parser, "gameID"));
            // A game's linked resources and show style default to empty strings, not null.
            game.setLinkedResources(attr(parser, "linkedResources", ""));
            game.setShowStyle(attr(parser, "showStyle", ""));
            action = game;
        } else if ("model".equals(tag) || "commonModel".equals(tag) || "customModel".equals(tag)) {
            action = model(parser, tag);
        } else {
            // An unknown element returns before the shared attributes below are read.
            return null;
        }
        // These attributes apply to every action kind and are read after the kind-specific ones.
        action.setID(attr(parser, "id"));
        action.setAssociButtonName(attr(parser, "associButtonName"));
        action.setAssociButtonType(attr(parser, "associButtonType"));
        action.setOperatingMode(integer(parser, "operatingMode", 0));
        action.setCodeISLI(attr(parser, "codeISLI"));
        action.setResStorePath(attr(parser, "resStorePath"));
        action.setResStoreType(integer(parser, "resStoreType", 0));
        return action;
    }

    private BaseModel model(XmlPullParser parser, String tag) {
        BaseModel model;
        if ("commonModel".equals(tag)) {
            CommonModel3D common = new CommonModel3D();
            common.setExhibitionStyle(attr(parser, "exhibitionStyle"));
            model = common;
        } else if ("customModel".equals(tag)) {
            CustomModel3D custom = new CustomModel3D();
            custom.setCustomModelType(attr(parser, "customModelType"));
            custom.setCustomModelIsChange(attr(parser, "customModelIsChange"));
            model = custom;
            // A custom model always overwrites eggActionType, the model id and the resource path,
            // whatever models came before it.
            mCustomModelUnityInfo.put("eggActionType", "DE_ACTION_CUSTOMMODEL");
            mCustomModelUnityInfo.put("customModelId", attr(parser, "modelID"));
            mCustomModelUnityInfo.put("resStorePath", attr(parser, "resStorePath"));
        } else {
            Model3D model3D = new Model3D();
            model3D.setCommonModelType(attr(parser, "commonModelType"));
            model3D.setMovemode(attr(parser, "movemode"));
            // Camera background defaults to "0"; the other model attributes stay null when absent.
            model3D.setCameraBackground(attr(parser, "cameraBackground", "0"));
            model3D.setDayAndNight(attr(parser, "dayAndNight"));
            model = model3D;
            // A plain model fills the map only while no eggActionType is stored, so the first
            // plain model wins and none after a custom model is recorded; a commonModel element
            // never touches the map. If a custom model follows, the plain model's operatingMode
            // and commonModelTypy stay beside its keys.
            if (!mCustomModelUnityInfo.containsKey("eggActionType")) {
                mCustomModelUnityInfo.put("eggActionType", "DE_ACTION_3D_MODEL");
                mCustomModelUnityInfo.put("operatingMode", attr(parser, "operatingMode"));
                mCustomModelUnityInfo.put("commonModelTypy", model3D.getCommonModelType());
            }
        }
        // Model id and caption are read for all three model elements.
        model.setModelID(attr(parser, "modelID"));
        model.setCaption(attr(parser, "caption"));
        return model;
    }

    /**
     * null when the attribute is absent.
     */
    private static String attr(XmlPullParser parser, String name) {
        return parser.getAttributeValue(null, name);
    }

    private static String attr(XmlPullParser parser, String name, String fallback) {
        String value = parser.getAttributeValue(null, name);
        return value == null ? fallback : value;
    }

    /**
     * Integer.parseInt throws NumberFormatException on null as well as on text such as "12abc", so
     * both give the fallback.
     */
    private static int integer(XmlPullParser parser, String name, int fallback) {
        try {
            return Integer.parseInt(parser.getAttributeValue(null, name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Checks for null itself; "1.5" gives 1.5, and an absent or malformed value gives the
     * fallback.
     */
    private static float decimal(XmlPullParser parser, String name, float fallback) {
        String value = parser.getAttributeValue(null, name);
        try {
            return value == null ? fallback : Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public Environment getEnvironment() {
        return mEnvironment;
    }

    /** resource id to the absolute path of its file */
    public HashMap<String, String> getResources() {
        return mResources;
    }

    /** the page markers, in page order */
    public ArrayList<Marker> getMarkers() {
        return mMarkers;
    }

    /** markers of the paper book that have no page in the reader */
    public ArrayList<Marker> getNonElectronicMarkers() {
        return mNonElectronicMarkers;
    }

    /** the markers' page indexes, in the markers' order */
    public ArrayList<Integer> getPageIndexs() {
        return mPageIndexs;
    }

    public Size getMarkerSize() {
        return mMarkerSize;
    }

    public HashMap<String, BaseEvent> getEvents() {
        return mEvents;
    }

    /** course id to its read-through audio (ReadThroughAudio) */
    public Map<String, Object> getCourses() {
        return mCourses;
    }

    public ArrayList<CardCourse> getCardCourses() {
        return mCardCourses;
    }

    /** the book's own model as the AR mode opens it: eggActionType, customModelId, resStorePath, markerId, ... */
    public Map<String, String> getCustomModelUnityInfo() {
        return mCustomModelUnityInfo;
    }

    /** whether any event plays audio */
    public boolean hasAudio() {
        // Stops at the first Audio action in any event; false with no events, as after clearAll or
        // a missing file.
        for (BaseEvent event : mEvents.values()) {
            for (BaseAction action : event.getInstanceGroup().getActions()) {
                if (action instanceof Audio) {
                    return true;
                }
            }
        }
        return false;
    }
}
