/*
 * Builds, once per process, lookup tables that turn sport handles, sub-sport ids, climbing route
 * and ascent style ids, difficulty scales and weight exercise ids into display strings read from
 * Android resources, and back again. The private constructor fills every table from one Resources
 * object. The synchronized static getInstance methods create that single instance on the first
 * call and return it afterwards, so all callers share the same tables. After construction no
 * method in this class changes the tables; the getters only look values up, mostly through pairs
 * of parallel lists where an id's position in one list gives its name's position in the other.
 * Sport handles are strings such as "run" or "gym_cardio", while climbing route styles are keyed
 * by the integers 1, 2, 3 and 6.
 */
package com.ralvodor.app.global;

import android.content.Context;
import android.content.res.Resources;

import com.ralvodor.app.R;
import com.ralvodor.app.track.TrackCardioController;
import com.ralvodor.app.track.TrackClimbController;
import com.ralvodor.app.track.TrackGameController;
import com.ralvodor.app.track.TrackPathController;
import com.ralvodor.app.track.TrackPosesController;
import com.ralvodor.app.track.TrackSwimSetController;
import com.ralvodor.app.track.TrackWeightExerciseController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Holds all tables as instance fields of a single shared object, so callers reach them only
 * through getInstance and never build their own copy.
 */
public class SportHelper {

    /**
     * Set by the first getInstance call and never reset, so every later caller gets this same
     * object whatever Resources or Context they pass.
     */
    private static SportHelper sSportHelper = null;

    /**
     * Keyed by the same handle string that is also passed as the first argument of each SportInfo,
     * so getSportInfo("swim") returns the entry built with "swim".
     */
    private HashMap<String, SportInfo> sportInfos = new HashMap<String, SportInfo>();
    /**
     * Holds only the sports that have sub-sport choices. Handles registered in sportInfos but
     * absent here, such as "climb", "weights" or "snowboard", make getSubSportNames and
     * getSubSportIds return null.
     */
    private HashMap<String, SubSportInfo> sportHandleToSubSports = new HashMap<String, SubSportInfo>();

    // sub-sport names, then ids
    private ArrayList<String> kayakSubSports = new ArrayList<String>();
    /**
     * Each IDs list is parallel to the names list just above it: index i of one belongs with index
     * i of the other. Both lists must therefore always be appended in pairs. List order is the
     * order the entries are stored in, not numeric id order.
     */
    private ArrayList<Integer> kayakSubSportIDs = new ArrayList<Integer>();

    private ArrayList<String> hikeSubSports = new ArrayList<String>();
    private ArrayList<Integer> hikeSubSportIDs = new ArrayList<Integer>();

    private ArrayList<String> runSubSports = new ArrayList<String>();
    private ArrayList<Integer> runSubSportIDs = new ArrayList<Integer>();

    private ArrayList<String> bikeSubSports = new ArrayList<String>();
    private ArrayList<Integer> bikeSubSportIDs = new ArrayList<Integer>();

    private ArrayList<String> skiSubSports = new ArrayList<String>();
    private ArrayList<Integer> skiSubSportIDs = new ArrayList<Integer>();

    private ArrayList<String> yogaSubSports = new ArrayList<String>();
    private ArrayList<Integer> yogaSubSportIDs = new ArrayList<Integer>();

    private ArrayList<String> pilatesSubSports = new ArrayList<String>();
    private ArrayList<Integer> pilatesSubSportIDs = new ArrayList<Integer>();

    private ArrayList<String> racquetSubSports = new ArrayList<String>();
    private ArrayList<Integer> racquetSubSportIDs = new ArrayList<Integer>();

    private ArrayList<String> cardioSubSports = new ArrayList<String>();
    private ArrayList<Integer> cardioSubSportIDs = new ArrayList<Integer>();

    private ArrayList<String> danceSubSports = new ArrayList<String>();
    private ArrayList<Integer> danceSubSportIDs = new ArrayList<Integer>();

    private ArrayList<String> martialArtsSubSports = new ArrayList<String>();
    private ArrayList<Integer> martialArtsSubSportIDs = new ArrayList<Integer>();

    private ArrayList<String> aerobicsSubSports = new ArrayList<String>();
    private ArrayList<Integer> aerobicsSubSportIDs = new ArrayList<Integer>();

    private ArrayList<String> swimSubSports = new ArrayList<String>();
    private ArrayList<Integer> swimSubSportIDs = new ArrayList<Integer>();

    // climbing stuff
    private ArrayList<String> climbAscentStyleNames = new ArrayList<String>();
    /**
     * Parallel to climbAscentStyleNames. This pair serves route styles 1, 3 and 6 through
     * climbRouteStyleToAscentStyles.
     */
    private ArrayList<Integer> climbAscentStyleIDs = new ArrayList<Integer>();

    private ArrayList<String> boulderAscentStyleNames = new ArrayList<String>();
    /**
     * A shorter pair used only for route style 2. Its entries reuse the ids and name resources of
     * the full climb list for the same styles (0, 1, 2, 3, 8), so an ascent style id keeps the
     * same meaning across both lists.
     */
    private ArrayList<Integer> boulderAscentStyleIDs = new ArrayList<Integer>();

    // ascent style names and IDs by route style id
    private HashMap<Integer, SubSportInfo> climbRouteStyleToAscentStyles = new HashMap<Integer, SubSportInfo>();

    /**
     * Parallel to climbRouteStyleNames. Only the ids 1, 2, 3 and 6 are ever added, and the same
     * four ids key climbRouteStyleToAscentStyles and the switch in
     * getDifficultiesByRouteStyleIdAndScale.
     */
    private ArrayList<Integer> climbRouteStyleIds = new ArrayList<Integer>();
    private ArrayList<String> climbRouteStyleNames = new ArrayList<String>();

    // weight exercises stuff
    private HashMap<Integer, String> weightExerciseIdToName = new HashMap<Integer, String>();

    // climbing difficulties by type and scale

    private String[] yosemiteSportDifficulties;
    private String[] frenchSportDifficulties;
    private String[] australianSportDifficulties;

    /**
     * Bouldering has a single array with no per-scale variants, so
     * getDifficultiesByRouteStyleIdAndScale returns it for route style 2 whatever scale is asked
     * for.
     */
    private String[] boulderingDifficulties;

    private String[] yosemiteTradDifficulties;
    private String[] frenchTradDifficulties;
    private String[] australianTradDifficulties;

    /**
     * Like bouldering, ice has one array that is returned for route style 6 regardless of the
     * scale id.
     */
    private String[] iceDifficulties;

    /**
     * Reads every string through the given Resources, so all names are in the configuration of
     * that object at the moment the singleton is first built. A later change of language does not
     * refresh them, because the instance is never rebuilt. Any missing resource makes getString or
     * getStringArray throw here, and getInstance then leaves sSportHelper null, so the next call
     * tries again.
     */
    private SportHelper(Resources r) {

        this.sportInfos.clear();
        // Each entry takes the handle, its localized label, an integer, a tag string and a
        // controller class. Many sports share the same tag and controller class; for example every
        // team sport gets "TeamSportTick" and TrackGameController.
        this.sportInfos.put("run", new SportInfo("run", r.getString(R.string.ls_run),
                8, "TickedPath", TrackPathController.class));
        this.sportInfos.put("bike", new SportInfo("bike", r.getString(R.string.ls_bike),
                9, "TickedPath", TrackPathController.class));
        this.sportInfos.put("hike", new SportInfo("hike", r.getString(R.string.ls_hike),
                7, "TickedPath", TrackPathController.class));
        this.sportInfos.put("weights", new SportInfo("weights", r.getString(R.string.ls_weights),
                15, "WeightTick", TrackWeightExerciseController.class));
        this.sportInfos.put("gym_cardio", new SportInfo("gym_cardio", r.getString(R.string.ls_cardio),
                14, "CardioTick", TrackCardioController.class));
        this.sportInfos.put("swim", new SportInfo("swim", r.getString(R.string.ls_swim),
                29, "IntervalTick", TrackSwimSetController.class));
        this.sportInfos.put("climb", new SportInfo("climb", r.getString(R.string.ls_climb),
                1, "GymTick", TrackClimbController.class));
        this.sportInfos.put("yoga", new SportInfo("yoga", r.getString(R.string.ls_yoga),
                13, "YogaTick", TrackPosesController.class));
        this.sportInfos.put("pilates", new SportInfo("pilates", r.getString(R.string.ls_pilates),
                18, "PilatesTick", TrackPosesController.class));
        this.sportInfos.put("snowboard", new SportInfo("snowboard", r.getString(R.string.ls_snowboard),
                21, "TickedPath", TrackPathController.class));
        this.sportInfos.put("ski", new SportInfo("ski", r.getString(R.string.ls_ski),
                20, "TickedPath", TrackPathController.class));
        this.sportInfos.put("snowshoe", new SportInfo("snowshoe", r.getString(R.string.ls_snowshoe),
                23, "TickedPath", TrackPathController.class));
        this.sportInfos.put("aerobics", new SportInfo("aerobics", r.getString(R.string.ls_aerobics),
                28, "PosesTick", TrackPosesController.class));
        this.sportInfos.put("dance", new SportInfo("dance", r.getString(R.string.ls_dance),
                26, "PosesTick", TrackPosesController.class));
        this.sportInfos.put("martial_arts", new SportInfo("martial_arts", r.getString(R.string.ls_martial_arts),
                27, "PosesTick", TrackPosesController.class));
        this.sportInfos.put("inline_skate", new SportInfo("inline_skate", r.getString(R.string.ls_inline_skate),
                24, "TickedPath", TrackPathController.class));
        this.sportInfos.put("kayak", new SportInfo("kayak", r.getString(R.string.ls_kayak),
                16, "TickedPath", TrackPathController.class));
        this.sportInfos.put("canoe", new SportInfo("canoe", r.getString(R.string.ls_canoe),
                17, "TickedPath", TrackPathController.class));
        this.sportInfos.put("horseback", new SportInfo("horseback", r.getString(R.string.ls_horseback),
                25, "TickedPath", TrackPathController.class));
        this.sportInfos.put("racquet", new SportInfo("racquet", r.getString(R.string.ls_racquet),
                22, "TeamSportTick", TrackGameController.class));
        this.sportInfos.put("basketball", new SportInfo("basketball", r.getString(R.string.ls_basketball),
                42, "TeamSportTick", TrackGameController.class));
        this.sportInfos.put("soccer", new SportInfo("soccer", r.getString(R.string.ls_soccer),
                45, "TeamSportTick", TrackGameController.class));
        this.sportInfos.put("baseball", new SportInfo("baseball", r.getString(R.string.ls_baseball),
                41, "TeamSportTick", TrackGameController.class));
        this.sportInfos.put("football", new SportInfo("football", r.getString(R.string.ls_football),
                43, "TeamSportTick", TrackGameController.class));
        this.sportInfos.put("ice_hockey", new SportInfo("ice_hockey", r.getString(R.string.ls_ice_hockey),
                44, "TeamSportTick", TrackGameController.class));
        this.sportInfos.put("ultimate_frisbee", new SportInfo("ultimate_frisbee",
                r.getString(R.string.ls_ultimate_frisbee), 51, "TeamSportTick",
                TrackGameController.class));
        this.sportInfos.put("kickball", new SportInfo("kickball", r.getString(R.string.ls_kickball),
                47, "TeamSportTick", TrackGameController.class));
        this.sportInfos.put("volleyball", new SportInfo("volleyball", r.getString(R.string.ls_volleyball),
                52, "TeamSportTick", TrackGameController.class));
        this.sportInfos.put("field_hockey", new SportInfo("field_hockey", r.getString(R.string.ls_field_hockey),
                48, "TeamSportTick", TrackGameController.class));
        this.sportInfos.put("lacrosse", new SportInfo("lacrosse", r.getString(R.string.ls_lacrosse),
                46, "TeamSportTick", TrackGameController.class));
        this.sportInfos.put("softball", new SportInfo("softball", r.getString(R.string.ls_softball),
                50, "TeamSportTick", TrackGameController.class));
        this.sportInfos.put("rugby", new SportInfo("rugby", r.getString(R.string.ls_rugby),
                49, "TeamSportTick", TrackGameController.class));

        // Each sub-sport block clears its pair, then appends an id followed by its name. The two
        // lists must stay the same length with matching positions, or getSubSportName returns the
        // wrong label.
        this.kayakSubSports.clear();
        this.kayakSubSportIDs.clear();
        // Every sub-sport and ascent-style list starts with id 0 paired with the EMPTY resource,
        // so index 0 is the no-selection entry in each list.
        this.kayakSubSportIDs.add(0);
        this.kayakSubSports.add(r.getString(R.string.EMPTY));
        this.kayakSubSportIDs.add(1);
        this.kayakSubSports.add(r.getString(R.string.ls_whitewater));
        this.kayakSubSportIDs.add(2);
        this.kayakSubSports.add(r.getString(R.string.ls_sea));
        this.kayakSubSportIDs.add(3);
        this.kayakSubSports.add(r.getString(R.string.ls_river));

        this.hikeSubSports.clear();
        this.hikeSubSportIDs.clear();
        this.hikeSubSportIDs.add(0);
        this.hikeSubSports.add(r.getString(R.string.EMPTY));
        // Ids are listed in display order, not numeric order. Walking (15) sits at index 1 and
        // search and rescue (17) comes after canyoneering (7), so the lookups use indexOf on the
        // ids list rather than treating an id as a position.
        this.hikeSubSportIDs.add(15);
        this.hikeSubSports.add(r.getString(R.string.ls_walking));
        this.hikeSubSportIDs.add(4);
        this.hikeSubSports.add(r.getString(R.string.ls_day_hike));
        this.hikeSubSportIDs.add(5);
        this.hikeSubSports.add(r.getString(R.string.ls_backpacking));
        this.hikeSubSportIDs.add(6);
        this.hikeSubSports.add(r.getString(R.string.ls_trekking));
        this.hikeSubSportIDs.add(7);
        this.hikeSubSports.add(r.getString(R.string.ls_canyoneering));
        this.hikeSubSportIDs.add(17);
        this.hikeSubSports.add(r.getString(R.string.ls_search_and_rescue));
        this.hikeSubSportIDs.add(18);
        this.hikeSubSports.add(r.getString(R.string.ls_orienteering));

        this.runSubSports.clear();
        this.runSubSportIDs.clear();
        this.runSubSportIDs.add(0);
        this.runSubSports.add(r.getString(R.string.EMPTY));
        // Run and bike both use the ls_road and ls_track resources, but with different ids (8 and
        // 10 for run, 12 and 14 for bike). A label alone therefore does not identify a sub-sport;
        // the sport handle is needed as well.
        this.runSubSportIDs.add(8);
        this.runSubSports.add(r.getString(R.string.ls_road));
        this.runSubSportIDs.add(9);
        this.runSubSports.add(r.getString(R.string.ls_trail));
        this.runSubSportIDs.add(10);
        this.runSubSports.add(r.getString(R.string.ls_track));
        this.runSubSportIDs.add(11);
        this.runSubSports.add(r.getString(R.string.ls_road_and_trail));
        this.runSubSportIDs.add(16);
        this.runSubSports.add(r.getString(R.string.ls_jogging));

        this.bikeSubSports.clear();
        this.bikeSubSportIDs.clear();
        this.bikeSubSportIDs.add(0);
        this.bikeSubSports.add(r.getString(R.string.EMPTY));
        this.bikeSubSportIDs.add(12);
        this.bikeSubSports.add(r.getString(R.string.ls_road));
        this.bikeSubSportIDs.add(13);
        this.bikeSubSports.add(r.getString(R.string.ls_mountain_biking));
        this.bikeSubSportIDs.add(14);
        this.bikeSubSports.add(r.getString(R.string.ls_track));

        this.skiSubSports.clear();
        this.skiSubSportIDs.clear();
        this.skiSubSportIDs.add(0);
        this.skiSubSports.add(r.getString(R.string.EMPTY));
        this.skiSubSportIDs.add(19);
        this.skiSubSports.add(r.getString(R.string.ls_downhill));
        this.skiSubSportIDs.add(20);
        this.skiSubSports.add(r.getString(R.string.ls_cross_country));
        this.skiSubSportIDs.add(21);
        this.skiSubSports.add(r.getString(R.string.ls_telemark));
        this.skiSubSportIDs.add(22);
        this.skiSubSports.add(r.getString(R.string.ls_backcountry));
        this.skiSubSportIDs.add(23);
        this.skiSubSports.add(r.getString(R.string.ls_alpine_touring));

        this.yogaSubSports.clear();
        this.yogaSubSportIDs.clear();
        this.yogaSubSportIDs.add(0);
        this.yogaSubSports.add(r.getString(R.string.EMPTY));
        // Sub-sport ids restart per sport and overlap: yoga 1 is ashtanga while kayak 1 is
        // whitewater and pilates 1 is body tonic. An id only has meaning together with its sport
        // handle, which is why getSubSportName takes both.
        this.yogaSubSportIDs.add(2);
        this.yogaSubSports.add(r.getString(R.string.ls_anusara));
        this.yogaSubSportIDs.add(1);
        this.yogaSubSports.add(r.getString(R.string.ls_ashtanga));
        this.yogaSubSportIDs.add(3);
        this.yogaSubSports.add(r.getString(R.string.ls_hot_yoga));
        this.yogaSubSportIDs.add(4);
        this.yogaSubSports.add(r.getString(R.string.ls_hatha));
        this.yogaSubSportIDs.add(7);
        this.yogaSubSports.add(r.getString(R.string.ls_iyengar));
        this.yogaSubSportIDs.add(8);
        this.yogaSubSports.add(r.getString(R.string.ls_kundalini));
        this.yogaSubSportIDs.add(10);
        this.yogaSubSports.add(r.getString(R.string.ls_restorative));
        this.yogaSubSportIDs.add(5);
        this.yogaSubSports.add(r.getString(R.string.ls_vinyasa_power_flow));
        this.yogaSubSportIDs.add(6);
        this.yogaSubSports.add(r.getString(R.string.ls_yin));
        this.yogaSubSportIDs.add(9);
        this.yogaSubSports.add(r.getString(R.string.ls_yin_yang));

        this.pilatesSubSports.clear();
        this.pilatesSubSportIDs.clear();
        this.pilatesSubSportIDs.add(0);
        this.pilatesSubSports.add(r.getString(R.string.EMPTY));
        // Pilates puts ids 9 and 10 before 1 through 8, so the first choices after the empty entry
        // are mat and reformer machine.
        this.pilatesSubSportIDs.add(9);
        this.pilatesSubSports.add(r.getString(R.string.ls_mat));
        this.pilatesSubSportIDs.add(10);
        this.pilatesSubSports.add(r.getString(R.string.ls_reformer_machine));
        this.pilatesSubSportIDs.add(1);
        this.pilatesSubSports.add(r.getString(R.string.ls_body_tonic));
        this.pilatesSubSportIDs.add(2);
        this.pilatesSubSports.add(r.getString(R.string.ls_core_dynamics));
        this.pilatesSubSportIDs.add(3);
        this.pilatesSubSports.add(r.getString(R.string.ls_ellie_herman));
        this.pilatesSubSportIDs.add(4);
        this.pilatesSubSports.add(r.getString(R.string.ls_joseph));
        this.pilatesSubSportIDs.add(5);
        this.pilatesSubSports.add(r.getString(R.string.ls_power));
        this.pilatesSubSportIDs.add(6);
        this.pilatesSubSports.add(r.getString(R.string.ls_romana_s));
        this.pilatesSubSportIDs.add(7);
        this.pilatesSubSports.add(r.getString(R.string.ls_stott));
        this.pilatesSubSportIDs.add(8);
        this.pilatesSubSports.add(r.getString(R.string.ls_winsor));

        this.racquetSubSports.clear();
        this.racquetSubSportIDs.clear();
        this.racquetSubSportIDs.add(0);
        this.racquetSubSports.add(r.getString(R.string.EMPTY));
        // Handball (18) is placed before badminton (16) and ping pong (17), which is another case
        // where list position and id order differ.
        this.racquetSubSportIDs.add(13);
        this.racquetSubSports.add(r.getString(R.string.ls_tennis));
        this.racquetSubSportIDs.add(14);
        this.racquetSubSports.add(r.getString(R.string.ls_racquetball));
        this.racquetSubSportIDs.add(15);
        this.racquetSubSports.add(r.getString(R.string.ls_squash));
        this.racquetSubSportIDs.add(18);
        this.racquetSubSports.add(r.getString(R.string.ls_handball));
        this.racquetSubSportIDs.add(16);
        this.racquetSubSports.add(r.getString(R.string.ls_badminton));
        this.racquetSubSportIDs.add(17);
        this.racquetSubSports.add(r.getString(R.string.ls_ping_pong));

        this.cardioSubSports.clear();
        this.cardioSubSportIDs.clear();
        this.cardioSubSportIDs.add(0);
        this.cardioSubSports.add(r.getString(R.string.EMPTY));
        // This pair is registered below under the handle "gym_cardio", not "cardio", so lookups
        // must use that handle.
        this.cardioSubSportIDs.add(10);
        this.cardioSubSports.add(r.getString(R.string.ls_abs_amp_core));
        this.cardioSubSportIDs.add(9);
        this.cardioSubSports.add(r.getString(R.string.ls_boot_camp));
        this.cardioSubSportIDs.add(11);
        this.cardioSubSports.add(r.getString(R.string.ls_cardio_boxing));
        this.cardioSubSportIDs.add(7);
        this.cardioSubSports.add(r.getString(R.string.ls_cross_country_ski_machine));
        this.cardioSubSportIDs.add(4);
        this.cardioSubSports.add(r.getString(R.string.ls_cycling));
        this.cardioSubSportIDs.add(2);
        this.cardioSubSports.add(r.getString(R.string.ls_elliptical));
        this.cardioSubSportIDs.add(12);
        this.cardioSubSports.add(r.getString(R.string.ls_kickboxing));
        this.cardioSubSportIDs.add(3);
        this.cardioSubSports.add(r.getString(R.string.ls_rowing));
        this.cardioSubSportIDs.add(8);
        this.cardioSubSports.add(r.getString(R.string.ls_spinning));
        this.cardioSubSportIDs.add(6);
        this.cardioSubSports.add(r.getString(R.string.ls_stair_climbing));
        this.cardioSubSportIDs.add(5);
        this.cardioSubSports.add(r.getString(R.string.ls_swimming));
        this.cardioSubSportIDs.add(13);
        this.cardioSubSports.add(r.getString(R.string.ls_trapeze));
        this.cardioSubSportIDs.add(1);
        this.cardioSubSports.add(r.getString(R.string.ls_treadmill));

        this.danceSubSports.clear();
        this.danceSubSportIDs.clear();
        this.danceSubSportIDs.add(0);
        this.danceSubSports.add(r.getString(R.string.EMPTY));
        // Dance ids run from 21 to 35 in list order, and this is the one block here where position
        // and id grow together.
        this.danceSubSportIDs.add(21);
        this.danceSubSports.add(r.getString(R.string.ls_ballet));
        this.danceSubSportIDs.add(22);
        this.danceSubSports.add(r.getString(R.string.ls_belly));
        this.danceSubSportIDs.add(23);
        this.danceSubSports.add(r.getString(R.string.ls_ballroom));
        this.danceSubSportIDs.add(24);
        this.danceSubSports.add(r.getString(R.string.ls_breakdance));
        this.danceSubSportIDs.add(25);
        this.danceSubSports.add(r.getString(R.string.ls_capoeira));
        this.danceSubSportIDs.add(26);
        this.danceSubSports.add(r.getString(R.string.ls_cheerleading));
        this.danceSubSportIDs.add(27);
        this.danceSubSports.add(r.getString(R.string.ls_flamenco));
        this.danceSubSportIDs.add(28);
        this.danceSubSports.add(r.getString(R.string.ls_hip_hop));
        this.danceSubSportIDs.add(29);
        this.danceSubSports.add(r.getString(R.string.ls_night_club));
        this.danceSubSportIDs.add(30);
        this.danceSubSports.add(r.getString(R.string.ls_line_dancing));
        this.danceSubSportIDs.add(31);
        this.danceSubSports.add(r.getString(R.string.ls_merengue));
        this.danceSubSportIDs.add(32);
        this.danceSubSports.add(r.getString(R.string.ls_salsa));
        this.danceSubSportIDs.add(33);
        this.danceSubSports.add(r.getString(R.string.ls_s_factor));
        this.danceSubSportIDs.add(34);
        this.danceSubSports.add(r.getString(R.string.ls_tango));
        this.danceSubSportIDs.add(35);
        this.danceSubSports.add(r.getString(R.string.ls_waltz));

        this.martialArtsSubSports.clear();
        this.martialArtsSubSportIDs.clear();
        this.martialArtsSubSportIDs.add(0);
        this.martialArtsSubSports.add(r.getString(R.string.EMPTY));
        this.martialArtsSubSportIDs.add(41);
        this.martialArtsSubSports.add(r.getString(R.string.ls_arnis_escrima_kali));
        this.martialArtsSubSportIDs.add(42);
        // The ls_capoeira label also appears in the dance list with id 25. Here it carries id 42,
        // so the same text maps to different ids in different sports.
        this.martialArtsSubSports.add(r.getString(R.string.ls_capoeira));
        this.martialArtsSubSportIDs.add(43);
        this.martialArtsSubSports.add(r.getString(R.string.ls_jeet_kune_do));
        this.martialArtsSubSportIDs.add(44);
        this.martialArtsSubSports.add(r.getString(R.string.ls_jiu_jitsu));
        this.martialArtsSubSportIDs.add(45);
        this.martialArtsSubSports.add(r.getString(R.string.ls_judo));
        this.martialArtsSubSportIDs.add(46);
        this.martialArtsSubSports.add(r.getString(R.string.ls_karate));
        this.martialArtsSubSportIDs.add(47);
        this.martialArtsSubSports.add(r.getString(R.string.ls_kung_fu));
        this.martialArtsSubSportIDs.add(48);
        this.martialArtsSubSports.add(r.getString(R.string.ls_kickboxing));
        this.martialArtsSubSportIDs.add(49);
        this.martialArtsSubSports.add(r.getString(R.string.ls_krav_maga));
        this.martialArtsSubSportIDs.add(50);
        this.martialArtsSubSports.add(r.getString(R.string.ls_mixed_martial_arts));
        this.martialArtsSubSportIDs.add(51);
        this.martialArtsSubSports.add(r.getString(R.string.ls_muay_thai));
        this.martialArtsSubSportIDs.add(52);
        this.martialArtsSubSports.add(r.getString(R.string.ls_tae_kwon_do));

        this.aerobicsSubSports.clear();
        this.aerobicsSubSportIDs.clear();
        this.aerobicsSubSportIDs.add(0);
        this.aerobicsSubSports.add(r.getString(R.string.EMPTY));
        // Aerobics mix (76) and cardio mix (77) are placed among the ids 61 to 75 by position, not
        // at the end.
        this.aerobicsSubSportIDs.add(76);
        this.aerobicsSubSports.add(r.getString(R.string.ls_aerobics_mix));
        this.aerobicsSubSportIDs.add(61);
        this.aerobicsSubSports.add(r.getString(R.string.ls_beaming));
        this.aerobicsSubSportIDs.add(62);
        this.aerobicsSubSports.add(r.getString(R.string.ls_body_attack));
        this.aerobicsSubSportIDs.add(63);
        this.aerobicsSubSports.add(r.getString(R.string.ls_body_combat));
        this.aerobicsSubSportIDs.add(64);
        this.aerobicsSubSports.add(r.getString(R.string.ls_body_pump));
        this.aerobicsSubSportIDs.add(65);
        this.aerobicsSubSports.add(r.getString(R.string.ls_bodyweb));
        this.aerobicsSubSportIDs.add(66);
        this.aerobicsSubSports.add(r.getString(R.string.ls_boing));
        this.aerobicsSubSportIDs.add(67);
        this.aerobicsSubSports.add(r.getString(R.string.ls_bosu));
        this.aerobicsSubSportIDs.add(77);
        this.aerobicsSubSports.add(r.getString(R.string.ls_cardio_mix));
        this.aerobicsSubSportIDs.add(68);
        this.aerobicsSubSports.add(r.getString(R.string.ls_cardio_tai_box));
        this.aerobicsSubSportIDs.add(69);
        this.aerobicsSubSports.add(r.getString(R.string.ls_chisel));
        this.aerobicsSubSportIDs.add(70);
        this.aerobicsSubSports.add(r.getString(R.string.ls_freestyle));
        this.aerobicsSubSportIDs.add(71);
        this.aerobicsSubSports.add(r.getString(R.string.ls_full_body));
        this.aerobicsSubSportIDs.add(72);
        this.aerobicsSubSports.add(r.getString(R.string.ls_gymstick));
        this.aerobicsSubSportIDs.add(73);
        this.aerobicsSubSports.add(r.getString(R.string.ls_maximal_ride));
        this.aerobicsSubSportIDs.add(74);
        this.aerobicsSubSports.add(r.getString(R.string.ls_powerball));
        this.aerobicsSubSportIDs.add(75);
        this.aerobicsSubSports.add(r.getString(R.string.ls_step));

        this.swimSubSports.clear();
        this.swimSubSportIDs.clear();
        this.swimSubSportIDs.add(0);
        this.swimSubSports.add(r.getString(R.string.EMPTY));
        // Swim uses ids 1 to 5 in order. The ls_freestyle label also appears in aerobics with id
        // 70.
        this.swimSubSportIDs.add(1);
        this.swimSubSports.add(r.getString(R.string.ls_backstroke));
        this.swimSubSportIDs.add(2);
        this.swimSubSports.add(r.getString(R.string.ls_breaststroke));
        this.swimSubSportIDs.add(3);
        this.swimSubSports.add(r.getString(R.string.ls_butterfly));
        this.swimSubSportIDs.add(4);
        this.swimSubSports.add(r.getString(R.string.ls_freestyle));
        this.swimSubSportIDs.add(5);
        this.swimSubSports.add(r.getString(R.string.ls_medley));

        climbAscentStyleNames.clear();
        climbAscentStyleIDs.clear();
        // Ids 0 to 9 run in order, so for this list an ascent style's position equals its id. The
        // boulder list below does not keep that property, because id 8 sits at index 4.
        climbAscentStyleIDs.add(0);
        climbAscentStyleNames.add(r.getString(R.string.EMPTY));
        climbAscentStyleIDs.add(1);
        climbAscentStyleNames.add(r.getString(R.string.ls_onsight));
        climbAscentStyleIDs.add(2);
        climbAscentStyleNames.add(r.getString(R.string.ls_flash));
        climbAscentStyleIDs.add(3);
        climbAscentStyleNames.add(r.getString(R.string.ls_redpoint));
        climbAscentStyleIDs.add(4);
        climbAscentStyleNames.add(r.getString(R.string.ls_lead_with_rests));
        climbAscentStyleIDs.add(5);
        climbAscentStyleNames.add(r.getString(R.string.ls_top_rope_no_rests));
        climbAscentStyleIDs.add(6);
        climbAscentStyleNames.add(r.getString(R.string.ls_top_rope_with_rests));
        climbAscentStyleIDs.add(7);
        climbAscentStyleNames.add(r.getString(R.string.ls_following_multipitch));
        climbAscentStyleIDs.add(8);
        climbAscentStyleNames.add(r.getString(R.string.ls_attempt));
        climbAscentStyleIDs.add(9);
        climbAscentStyleNames.add(r.getString(R.string.ls_free_solo));

        boulderAscentStyleNames.clear();
        boulderAscentStyleIDs.clear();
        boulderAscentStyleIDs.add(0);
        boulderAscentStyleNames.add(r.getString(R.string.EMPTY));
        boulderAscentStyleIDs.add(1);
        boulderAscentStyleNames.add(r.getString(R.string.ls_onsight));
        boulderAscentStyleIDs.add(2);
        boulderAscentStyleNames.add(r.getString(R.string.ls_flash));
        boulderAscentStyleIDs.add(3);
        boulderAscentStyleNames.add(r.getString(R.string.ls_redpoint));
        // Boulder ascent styles skip ids 4 to 7 and 9, so id 8 ends up at index 4. Code that
        // assumes position equals id works for the full climb list but not for this one.
        boulderAscentStyleIDs.add(8);
        boulderAscentStyleNames.add(r.getString(R.string.ls_attempt));

        // now that everything is populated time to put it together for fast access
        this.sportHandleToSubSports.put("kayak", new SubSportInfo(kayakSubSports, kayakSubSportIDs));
        this.sportHandleToSubSports.put("hike", new SubSportInfo(hikeSubSports, hikeSubSportIDs));
        this.sportHandleToSubSports.put("run", new SubSportInfo(runSubSports, runSubSportIDs));
        this.sportHandleToSubSports.put("bike", new SubSportInfo(bikeSubSports, bikeSubSportIDs));
        this.sportHandleToSubSports.put("ski", new SubSportInfo(skiSubSports, skiSubSportIDs));
        this.sportHandleToSubSports.put("yoga", new SubSportInfo(yogaSubSports, yogaSubSportIDs));
        this.sportHandleToSubSports.put("pilates", new SubSportInfo(pilatesSubSports, pilatesSubSportIDs));
        this.sportHandleToSubSports.put("racquet", new SubSportInfo(racquetSubSports, racquetSubSportIDs));
        // Every pair is wrapped only after all the lists above have been filled. The rest of the
        // class reads sub-sports through these SubSportInfo objects, keyed by handle.
        this.sportHandleToSubSports.put("gym_cardio", new SubSportInfo(cardioSubSports, cardioSubSportIDs));
        this.sportHandleToSubSports.put("dance", new SubSportInfo(danceSubSports, danceSubSportIDs));
        this.sportHandleToSubSports.put("martial_arts", new SubSportInfo(martialArtsSubSports, martialArtsSubSportIDs));
        this.sportHandleToSubSports.put("aerobics", new SubSportInfo(aerobicsSubSports, aerobicsSubSportIDs));
        this.sportHandleToSubSports.put("swim", new SubSportInfo(swimSubSports, swimSubSportIDs));

        // Route styles 1, 3 and 6 are each given a SubSportInfo built from the same two climb
        // lists, and route style 2 gets the boulder lists. Any other id maps to nothing, and the
        // ascent-style getters then return null.
        climbRouteStyleToAscentStyles.clear();
        climbRouteStyleToAscentStyles.put(1, new SubSportInfo(climbAscentStyleNames, climbAscentStyleIDs));
        climbRouteStyleToAscentStyles.put(2, new SubSportInfo(boulderAscentStyleNames, boulderAscentStyleIDs));
        climbRouteStyleToAscentStyles.put(3, new SubSportInfo(climbAscentStyleNames, climbAscentStyleIDs));
        climbRouteStyleToAscentStyles.put(6, new SubSportInfo(climbAscentStyleNames, climbAscentStyleIDs));

        // The difficulty arrays are stored exactly as getStringArray returns them, and
        // getDifficultiesByRouteStyleIdAndScale hands these same array objects to callers.
        this.yosemiteSportDifficulties = r.getStringArray(R.array.yosemite_sport_diffs);
        this.frenchSportDifficulties = r.getStringArray(R.array.french_sport_diffs);
        this.australianSportDifficulties = r.getStringArray(R.array.australian_sport_diffs);

        this.boulderingDifficulties = r.getStringArray(R.array.bouldering_diffs);

        this.yosemiteTradDifficulties = r.getStringArray(R.array.yosemite_trad_diffs);
        this.frenchTradDifficulties = r.getStringArray(R.array.french_trad_diffs);
        this.australianTradDifficulties = r.getStringArray(R.array.australian_trad_diffs);

        this.iceDifficulties = r.getStringArray(R.array.ice_diffs);

        // route style properties
        this.climbRouteStyleIds.clear();
        this.climbRouteStyleNames.clear();
        // Route style ids are added in the order 1, 2, 3, 6 with their titles at matching
        // positions. getClimbRouteStyleName relies on this pairing; for example id 6 is at index 3
        // and gets the fourth title.
        this.climbRouteStyleIds.add(1);
        this.climbRouteStyleNames.add(r.getString(R.string.ls_10_segmenttitles_0_));
        this.climbRouteStyleIds.add(2);
        this.climbRouteStyleNames.add(r.getString(R.string.ls_10_segmenttitles_1_));
        this.climbRouteStyleIds.add(3);
        this.climbRouteStyleNames.add(r.getString(R.string.ls_10_segmenttitles_2_));
        this.climbRouteStyleIds.add(6);
        this.climbRouteStyleNames.add(r.getString(R.string.ls_10_segmenttitles_3_));

        // weight exercise map
        weightExerciseIdToName.put(95, r.getString(R.string.ls_abdominal_crunch));
        // The keys are sparse integers, and HashMap keeps no order. Both the values view and the
        // name-to-id search below therefore see the entries in an unspecified order, not in this
        // listing's order.
        weightExerciseIdToName.put(73, r.getString(R.string.ls_air_squats));
        weightExerciseIdToName.put(72, r.getString(R.string.ls_back_extension));
        weightExerciseIdToName.put(4, r.getString(R.string.ls_benchpress));
        weightExerciseIdToName.put(65, r.getString(R.string.ls_bent_over_row));
        weightExerciseIdToName.put(1, r.getString(R.string.ls_bicep_curls));
        weightExerciseIdToName.put(76, r.getString(R.string.ls_burpees));
        weightExerciseIdToName.put(63, r.getString(R.string.ls_chest_fly));
        weightExerciseIdToName.put(88, r.getString(R.string.ls_clean_amp_jerk));
        weightExerciseIdToName.put(52, r.getString(R.string.ls_crunches));
        weightExerciseIdToName.put(3, r.getString(R.string.ls_deadlift));
        weightExerciseIdToName.put(86, r.getString(R.string.ls_double_unders));
        weightExerciseIdToName.put(100, r.getString(R.string.ls_dumbbell_side_bend));
        weightExerciseIdToName.put(104, r.getString(R.string.ls_forearm_handgrippers));
        weightExerciseIdToName.put(85, r.getString(R.string.ls_glut_ham_situps));
        // Ids 85 and 103 both map to the ls_glut_ham_situps string. That name appears twice in
        // getWeightExerciseNames, and the reverse lookup returns whichever of the two ids the
        // iteration reaches first.
        weightExerciseIdToName.put(103, r.getString(R.string.ls_glut_ham_situps));
        weightExerciseIdToName.put(84, r.getString(R.string.ls_handstand_pushups));
        weightExerciseIdToName.put(77, r.getString(R.string.ls_hammer_curls));
        weightExerciseIdToName.put(61, r.getString(R.string.ls_hip_abduction));
        weightExerciseIdToName.put(62, r.getString(R.string.ls_hip_adduction));

        weightExerciseIdToName.put(91, r.getString(R.string.ls_incline_benchpress));
        weightExerciseIdToName.put(105, r.getString(R.string.ls_inner_thigh_adductor));
        weightExerciseIdToName.put(87, r.getString(R.string.ls_jerk));
        weightExerciseIdToName.put(74, r.getString(R.string.ls_jumping_jacks));
        weightExerciseIdToName.put(80, r.getString(R.string.ls_kipping_pullups));
        weightExerciseIdToName.put(69, r.getString(R.string.ls_lateral_raise));
        weightExerciseIdToName.put(64, r.getString(R.string.ls_lat_pulldown));
        weightExerciseIdToName.put(57, r.getString(R.string.ls_leg_curls));
        weightExerciseIdToName.put(56, r.getString(R.string.ls_leg_extension));
        weightExerciseIdToName.put(53, r.getString(R.string.ls_leg_lifts));
        weightExerciseIdToName.put(54, r.getString(R.string.ls_leg_press));
        weightExerciseIdToName.put(55, r.getString(R.string.ls_lunge));
        weightExerciseIdToName.put(68, r.getString(R.string.ls_military_press));
        weightExerciseIdToName.put(106, r.getString(R.string.ls_outer_thigh_adductor));
        weightExerciseIdToName.put(83, r.getString(R.string.ls_power_clean));
        weightExerciseIdToName.put(81, r.getString(R.string.ls_power_lifts));
        weightExerciseIdToName.put(82, r.getString(R.string.ls_power_snatch));
        weightExerciseIdToName.put(89, r.getString(R.string.ls_pressing_snatch_balance));
        weightExerciseIdToName.put(50, r.getString(R.string.ls_pullups));
        weightExerciseIdToName.put(51, r.getString(R.string.ls_pushups));
        weightExerciseIdToName.put(78, r.getString(R.string.ls_reverse_curls));
        weightExerciseIdToName.put(90, r.getString(R.string.ls_ring_dips));
        weightExerciseIdToName.put(79, r.getString(R.string.ls_same_side_supermans));
        weightExerciseIdToName.put(60, r.getString(R.string.ls_seated_calf_raise));
        weightExerciseIdToName.put(98, r.getString(R.string.ls_seated_chest_press));
        weightExerciseIdToName.put(96, r.getString(R.string.ls_seated_leg_press));
        weightExerciseIdToName.put(97, r.getString(R.string.ls_seated_row));
        weightExerciseIdToName.put(67, r.getString(R.string.ls_shoulder_press));
        weightExerciseIdToName.put(101, r.getString(R.string.ls_shoulder_shrug));
        weightExerciseIdToName.put(94, r.getString(R.string.ls_side_throws));
        weightExerciseIdToName.put(75, r.getString(R.string.ls_situps));
        weightExerciseIdToName.put(107, r.getString(R.string.ls_ralvodor_pushups));
        weightExerciseIdToName.put(58, r.getString(R.string.ls_snatch));
        weightExerciseIdToName.put(2, r.getString(R.string.ls_squats));
        weightExerciseIdToName.put(59, r.getString(R.string.ls_standing_calf_raise));
        weightExerciseIdToName.put(102, r.getString(R.string.ls_standing_mid_row));
        weightExerciseIdToName.put(71, r.getString(R.string.ls_tricep_extension));
        weightExerciseIdToName.put(70, r.getString(R.string.ls_tricep_pushdown));
        weightExerciseIdToName.put(66, r.getString(R.string.ls_upright_row));
        weightExerciseIdToName.put(93, r.getString(R.string.ls_walking_lunges));
    }

    /**
     * Delegates to the Resources overload. Both methods lock the SportHelper class, and the nested
     * call takes the same lock again, which Java allows because monitors are reentrant.
     */
    public static synchronized SportHelper getInstance(Context c) {
        return getInstance(c.getResources());
    }

    /**
     * Lazy initialisation under the class lock, so concurrent first calls build the tables only
     * once. The argument is used only on that first call and ignored afterwards.
     */
    public static synchronized SportHelper getInstance(Resources r) {
       // If the constructor threw on an earlier call, the field is still null here and
       // construction is attempted again.
       if (sSportHelper == null) {
           sSportHelper = new SportHelper(r);
       }
       return sSportHelper;
    }

    /**
     * Returns null for any handle that was not registered, for example "cardio", because the key
     * used is "gym_cardio".
     */
    public SportInfo getSportInfo(String sport_handle) {
        return sportInfos.get(sport_handle);
    }

    /**
     * Returns the map's live values view rather than a new list. Its order is unspecified, it
     * holds a duplicate label for ids 85 and 103, and removing through the view would remove
     * entries from the shared map.
     */
    public Collection<String> getWeightExerciseNames() {
        return weightExerciseIdToName.values();
    }

    /**
     * The containsKey check lets an unknown or sub-sport-less handle produce null instead of a
     * NullPointerException from calling getSubSportNames on a missing entry.
     */
    public ArrayList<String> getSubSportNames(final String sport_handle) {
        return sportHandleToSubSports.containsKey(sport_handle) ?
                sportHandleToSubSports.get(sport_handle).getSubSportNames() : null;
    }

    /**
     * Uses the same null rule as getSubSportNames. For any known handle, the list returned here
     * lines up index by index with the names list for that same handle.
     */
    public ArrayList<Integer> getSubSportIds(final String sport_handle) {
        return sportHandleToSubSports.containsKey(sport_handle) ?
                sportHandleToSubSports.get(sport_handle).getSubSportIDs() : null;
    }

    /**
     * Returns the singleton's own list, not a copy, so any change a caller makes to it is seen by
     * every other caller and by getClimbRouteStyleName.
     */
    public ArrayList<String> getClimbRouteStyleNames() {
        return climbRouteStyleNames;
    }

    /**
     * Also returns the shared list itself, which stays parallel to getClimbRouteStyleNames only as
     * long as neither list is changed.
     */
    public ArrayList<Integer> getClimbRouteStyleIds() {
        return climbRouteStyleIds;
    }

    /**
     * The sub-sport id arrives as a decimal string, so this parses it, finds its position in the
     * sport's id list and returns the name at the same position. For example ("hike", "15") finds
     * 15 at index 1 and returns the walking label.
     */
    public String getSubSportName(final String sport_handle, final String sub_sport_id) {
        // An unregistered handle gives null here, and the next line then throws
        // NullPointerException. This method has no null return path.
        SubSportInfo shi = sportHandleToSubSports.get(sport_handle);
        // ids are stored as Integers, so the String id has to be converted before the lookup
        int i = shi.getSubSportIDs().indexOf(Integer.valueOf(sub_sport_id));
        // Integer.valueOf throws NumberFormatException on a non-numeric string. An id not present
        // in the list makes indexOf return -1, and ArrayList.get(-1) then throws
        // IndexOutOfBoundsException instead of returning null.
        return shi.getSubSportNames().get(i);
    }

    /**
     * Get the human-readable name for the provided climbing route style id
     * @param routeStyleId - climbing route style id to get name for; must be one of the known route style ids
     * @return name of the route style id
     */
    public String getClimbRouteStyleName(final int routeStyleId) {
        // The int is autoboxed, so indexOf matches the stored Integer by equals. An id outside 1,
        // 2, 3 and 6 gives -1, and the next line then throws IndexOutOfBoundsException.
        int i = climbRouteStyleIds.indexOf(routeStyleId);
        return climbRouteStyleNames.get(i);
    }

    /**
     * Get the names of the ascent styles used for the given climbing route style
     * @param routeStyleId - id of climbing route style
     * @return list of ascent style names, or null if no ascent styles are associated
     */
    public ArrayList<String> getAscentStyleNamesForRouteStyle(final int routeStyleId) {
        // The int key is autoboxed to Integer for the map lookup. Route styles 1, 3 and 6 all
        // return the same full climb name list, and style 2 returns the boulder list.
        SubSportInfo ssi = climbRouteStyleToAscentStyles.get(routeStyleId);
        return ssi == null ? null : ssi.getSubSportNames();
    }

    /**
     * Get list of ascent style ids for a climbing route style
     * @param routeStyleId - id of climbing route style
     * @return list of ascent style ids associated with provided route style, or null if none are associated
     */
    public ArrayList<Integer> getAscentStyleIdsForRouteStyle(final int routeStyleId) {
        // Pairs with getAscentStyleNamesForRouteStyle: for the same route style, index i of this
        // list is the id of the name at index i there.
        SubSportInfo ssi = climbRouteStyleToAscentStyles.get(routeStyleId);
        return ssi == null ? null : ssi.getSubSportIDs();
    }

    /**
     * Get the difficulties for a given climbing route style and scale
     * @param routeStyleId - climbing route style id
     * @param scaleId - climbing difficulty scale id
     * @return array of difficulty Strings, or null if none found
     */
    public String[] getDifficultiesByRouteStyleIdAndScale(final int routeStyleId, final int scaleId) {
        // Starts at null so that an unknown route style, or an unmatched scale for styles 1 and 3,
        // falls through and returns null.
        String[] ss = null;
        switch (routeStyleId) {
        // Route styles 1 and 3 choose among three arrays by scale, while 2 and 6 ignore the scale.
        case 1:
            // Scales are identified by string resource ids, so a caller must pass
            // R.string.ls_yosemite, R.string.ls_french or R.string.ls_australian itself. For
            // example (3, R.string.ls_french) gives frenchTradDifficulties, and (1, any other id)
            // gives null.
            if (scaleId == R.string.ls_yosemite) {
                ss = yosemiteSportDifficulties;
            }
            else if (scaleId == R.string.ls_french) {
                ss = frenchSportDifficulties;
            }
            else if (scaleId == R.string.ls_australian) {
                ss = australianSportDifficulties;
            }
            break;
        // The scale argument is not read on this path, so (2, anything) always returns the
        // bouldering array.
        case 2:
            ss = boulderingDifficulties;
            break;
        case 3:
            if (scaleId == R.string.ls_yosemite) {
                ss = yosemiteTradDifficulties;
            }
            else if (scaleId == R.string.ls_french) {
                ss = frenchTradDifficulties;
            }
            else if (scaleId == R.string.ls_australian) {
                ss = australianTradDifficulties;
            }
            break;
        // As with bouldering, every scale yields the single ice array for route style 6.
        case 6:
            ss = iceDifficulties;
            break;
        // Covers every id other than 1, 2, 3 and 6, for example 4 or 5, and returns null.
        default:
            break;
        }
        return ss;
    }

    /**
     * Performs a linear reverse lookup over the id-to-name map, because no name-to-id map is kept.
     * It returns the boxed id or null.
     */
    public Integer getWeightExerciseIdForName(final String exerciseName) {
        Integer exerciseId;
        // The keys are iterated in HashMap order, which is unspecified, so for a name held by two
        // ids (85 and 103) the id returned is whichever comes first in that order.
        for (Iterator<Integer> it = weightExerciseIdToName.keySet().iterator(); it.hasNext();) {
            exerciseId = it.next();
            String name = weightExerciseIdToName.get(exerciseId);
            // Uses an exact, case-sensitive match against the localized name, so the caller must
            // pass a string exactly as returned by getWeightExerciseNames or
            // getWeightExerciseNameForId. For example the ls_benchpress text returns 4. A null
            // argument never matches and leads to null.
            if (name.equals(exerciseName)) {
                return exerciseId;
            }
        }
        // Reached when no stored name equals the argument. The Integer return type is used so that
        // this case can be signalled with null.
        return null;
    }

    /**
     * Get the name for an exercise with a given exercise id
     * @param exerciseId - id to get exercise name for
     * @return name of exercise with given id, or null if no exercise exists with that id
     */
    public String getWeightExerciseNameForId(final int exerciseId) {
        // The int is autoboxed for the lookup. Ids that were never registered, such as 0, get null
        // rather than an exception, unlike getClimbRouteStyleName.
        return weightExerciseIdToName.get(exerciseId);
    }
}
