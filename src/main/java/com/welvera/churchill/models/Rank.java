/*
 * Describes a career rank: its id, display name, image names, the minimum career points and wins
 * it needs, and an achievement id. A rank is built either straight from a RankID or from career
 * totals, and both routes end in one private create method that sets all eight fields. The
 * thresholds in the points-and-wins constructor repeat the minPoints and minNbWins values the
 * create methods store, so a change to one must be made in the other.
 */
package com.welvera.churchill.models;

public class Rank {

    /**
     * Ranks run from lowest to highest; the icon and saga image numbers follow this order, from 1
     * for CADET to 15 for PRIME_MINISTER.
     */
    public enum RankID {
        CADET, SECOND_LIEUTENANT, FIRST_LIEUTENANT, CAPTAIN, MAJOR, LIEUTENANT_COLONEL, COLONEL,
        BRIGADIER, MAJOR_GENERAL, LIEUTENANT_GENERAL, GENERAL, FIELD_MARSHAL, FIRST_LORD_ADMIRALTY,
        MEMBER_PARLIAMENT, PRIME_MINISTER;
    }

    private RankID id;
    private String name;
    /**
     * File name of the rank's saga image, returned by getImgPath.
     */
    private String imgSagaPath;
    private int minPoints;
    private int minNbWins;
    private String imgIcon;
    private String imgBadgePath;
    private String achievementId;

    /**
     * Every RankID constant has its own case, so the default branch only matters if constants are
     * added; a null id fails at the switch.
     */
    public Rank(RankID id){
        switch(id){
            case CADET:
                createSandhurstCadet();
                break;
            case SECOND_LIEUTENANT:
                createSecondLieutenant();
                break;
            case FIRST_LIEUTENANT:
                createFirstLieutenant();
                break;
            case CAPTAIN:
                createCaptain();
                break;
            case MAJOR:
                createMajor();
                break;
            case LIEUTENANT_COLONEL:
                createLieutenantColonel();
                break;
            case COLONEL:
                createColonel();
                break;
            case BRIGADIER:
                createBrigadier();
                break;
            case MAJOR_GENERAL:
                createMajorGeneral();
                break;
            case LIEUTENANT_GENERAL:
                createLieutenantGeneral();
                break;
            case GENERAL:
                createGeneral();
                break;
            case FIELD_MARSHAL:
                createFieldMarshal();
                break;
            case FIRST_LORD_ADMIRALTY:
                createFirstLordAdmiralty();
                break;
            case MEMBER_PARLIAMENT:
                createMemberParliament();
                break;
            case PRIME_MINISTER:
                createPrimeMinister();
                break;
            default:
                createSandhurstCadet();
        }
    }

    /**
     * Tests ranks from the top down and takes the first whose points and wins are both met. For
     * example, 12000 points with 3 wins fails Colonel and every rank down to Major for lack of
     * wins, and then matches Captain at 3000 points and 3 wins. 100000 points with 0 wins gives
     * Sandhurst Cadet.
     */
    public Rank(long careerPoints,long careerWins){
        if (careerPoints >= 75000 && careerWins >= 14) {
            createPrimeMinister();
        } else if (careerPoints >= 50000 && careerWins >= 13) {
            createMemberParliament();
        } else if (careerPoints >= 40000 && careerWins >= 12) {
            createFirstLordAdmiralty();
        } else if (careerPoints >= 35000 && careerWins >= 11) {
            createFieldMarshal();
        } else if (careerPoints >= 30000 && careerWins >= 10) {
            createGeneral();
        } else if (careerPoints >= 25000 && careerWins >= 9) {
            createLieutenantGeneral();
        } else if (careerPoints >= 20000 && careerWins >= 8) {
            createMajorGeneral();
        } else if(careerPoints >= 15000 && careerWins >= 7){
            createBrigadier();
        } else if (careerPoints >= 10000 && careerWins >= 6) {
            createColonel();
        } else if(careerPoints >= 7500 && careerWins >= 5){
            createLieutenantColonel();
        } else if(careerPoints >= 5000 && careerWins >= 4){
            createMajor();
        } else if (careerPoints >= 3000 && careerWins >= 3) {
            createCaptain();
        } else if (careerPoints >= 2000 && careerWins >= 2) {
            createFirstLieutenant();
        } else if (careerPoints >= 1000 && careerWins >= 1) {
            createSecondLieutenant();
        } else {
            createSandhurstCadet();
        }
    }

    public RankID getId(){
        return id;
    }

    public String getName(){
        return name;
    }

    public String getImgPath(){
        return imgSagaPath;
    }

    public int getMinPoints() { return minPoints; }

    public int getMinNbWins() { return minNbWins; }

    public String getImgIcon() { return imgIcon; }

    public String getImgBadgePath() { return imgBadgePath; }

    public String getAchievementId() { return achievementId; }

    /**
     * This is the first test from totals, at 75000 points and 14 wins; more of either lifts the
     * rank no further.
     */
    private void createPrimeMinister(){
        id = RankID.PRIME_MINISTER;
        name = "Prime Minister";
        imgSagaPath = "saga15_primeminister.jpg";
        minPoints = 75000;
        minNbWins = 14;
        imgIcon = "ic_rank_badge_15.png";
        imgBadgePath = "badge_prime_minister.png";
        achievementId = "achievement_prime_minister";
    }

    /**
     * Chosen from totals at 50000 points and 13 wins when Prime Minister fails, for example 80000
     * points with only 13 wins.
     */
    private void createMemberParliament(){
        id = RankID.MEMBER_PARLIAMENT;
        name = "Member of Parliament";
        imgSagaPath = "saga14_parliament.jpg";
        minPoints = 50000;
        minNbWins = 13;
        imgIcon = "ic_rank_badge_14.png";
        imgBadgePath = "badge_member_of_parliament.png";
        achievementId = "achievement_member_of_parliament";
    }

    /**
     * For example, 45000 points with 20 wins has too few points for Member of Parliament but meets
     * this rank's 40000 points and 12 wins.
     */
    private void createFirstLordAdmiralty(){
        id = RankID.FIRST_LORD_ADMIRALTY;
        name = "First Lord of the Admiralty";
        imgSagaPath = "saga13_firstlord.jpg";
        minPoints = 40000;
        minNbWins = 12;
        imgIcon = "ic_rank_badge_13.png";
        imgBadgePath = "badge_first_lord_of_the_admiralty.png";
        achievementId = "achievement_first_lord_of_the_admiralty";
    }

    /**
     * Reached at 35000 points and 11 wins; 39999 points with 30 wins still lands here.
     */
    private void createFieldMarshal(){
        id = RankID.FIELD_MARSHAL;
        name = "Field Marshal";
        imgSagaPath = "saga12_fieldmarshal.jpg";
        minPoints = 35000;
        minNbWins = 11;
        imgIcon = "ic_rank_badge_12.png";
        imgBadgePath = "badge_field_marshal.png";
        achievementId = "achievement_field_marshal";
    }

    /**
     * Reached at 30000 points and 10 wins; 60000 points with 10 wins stops here because every
     * higher rank needs more wins.
     */
    private void createGeneral(){
        id = RankID.GENERAL;
        name = "General";
        imgSagaPath = "saga11_general.jpg";
        minPoints =30000;
        minNbWins = 10;
        imgIcon = "ic_rank_badge_11.png";
        imgBadgePath = "badge_general.png";
        achievementId = "achievement_general";
    }

    /**
     * Reached at 25000 points and 9 wins; 29999 points with 9 wins still ends here.
     */
    private void createLieutenantGeneral(){
        id = RankID.LIEUTENANT_GENERAL;
        name = "Lieutenant General";
        imgSagaPath = "saga10_ltgeneral.jpg";
        minPoints = 25000;
        minNbWins = 9;
        imgIcon = "ic_rank_badge_10.png";
        imgBadgePath = "badge_lieutenant_general.png";
        achievementId = "achievement_lieutenant_general";
    }

    /**
     * Reached at 20000 points and 8 wins; with 8 wins, no number of points can rise above this
     * rank.
     */
    private void createMajorGeneral(){
        id = RankID.MAJOR_GENERAL;
        name = "Major General";
        imgSagaPath = "saga9_majorgeneral.jpg";
        minPoints = 20000;
        minNbWins = 8;
        imgIcon = "ic_rank_badge_9.png";
        imgBadgePath = "badge_major_general.png";
        achievementId = "achievement_major_general";
    }

    /**
     * Reached at 15000 points and 7 wins; with 19999 points the rank tops out here, however many
     * wins there are.
     */
    private void createBrigadier(){
        id = RankID.BRIGADIER;
        name = "Brigadier";
        imgSagaPath = "saga8_brigadier.jpg";
        minPoints = 15000;
        minNbWins = 7;
        imgIcon = "ic_rank_badge_8.png";
        imgBadgePath = "badge_brigadier.png";
        achievementId = "achievement_brigadier";
    }

    /**
     * Reached at 10000 points and 6 wins; 10000 points with 5 wins gives Lieutenant Colonel
     * instead.
     */
    private void createColonel(){
        id = RankID.COLONEL;
        name = "Colonel";
        imgSagaPath = "saga7_colonel.jpg";
        minPoints = 10000;
        minNbWins = 6;
        imgIcon = "ic_rank_badge_7.png";
        imgBadgePath = "badge_colonel.png";
        achievementId = "achievement_colonel";
    }

    /**
     * Reached at 7500 points and 5 wins; 7000 points with 9 wins falls short and gives Major.
     */
    private void createLieutenantColonel(){
        id = RankID.LIEUTENANT_COLONEL;
        name = "Lieutenant Colonel";
        imgSagaPath = "saga6_lieutenantcolonel.jpg";
        minPoints = 7500;
        minNbWins = 5;
        imgIcon = "ic_rank_badge_6.png";
        imgBadgePath = "badge_lieutenant_colonel.png";
        achievementId = "achievement_lieutenant_colonel";
    }

    /**
     * Reached at 5000 points and 4 wins; 4999 points gives at most Captain, whatever the wins.
     */
    private void createMajor(){
        id=RankID.MAJOR;
        name = "Major";
        imgSagaPath = "saga5_major.jpg";
        minPoints = 5000;
        minNbWins = 4;
        imgIcon = "ic_rank_badge_5.png";
        imgBadgePath = "badge_major.png";
        achievementId = "achievement_major";
    }

    /**
     * Reached at 3000 points and 3 wins; 2999 points gives at most First Lieutenant.
     */
    private void createCaptain(){
        id = RankID.CAPTAIN;
        name = "Captain";
        imgSagaPath = "saga4_captain.jpg";
        minPoints = 3000;
        minNbWins = 3;
        imgIcon = "ic_rank_badge_4.png";
        imgBadgePath = "badge_captain.png";
        achievementId = "achievement_captain";
    }

    /**
     * Reached at 2000 points and 2 wins; 2500 points with 1 win gives Second Lieutenant.
     */
    private void createFirstLieutenant(){
        id = RankID.FIRST_LIEUTENANT;
        name = "First Lieutenant";
        imgSagaPath = "saga3_1stlieutenant.jpg";
        minPoints = 2000;
        minNbWins = 2;
        imgIcon = "ic_rank_badge_3.png";
        imgBadgePath = "badge_first_lieutenant.png";
        achievementId = "achievement_first_lieutenant";
    }

    /**
     * Reached at 1000 points and 1 win, the lowest rank that needs any wins.
     */
    private void createSecondLieutenant(){
        id = RankID.SECOND_LIEUTENANT;
        name = "Second Lieutenant";
        imgSagaPath = "saga2_2ndlieutenant.jpg";
        minPoints = 1000;
        minNbWins = 1;
        imgIcon = "ic_rank_badge_2.png";
        imgBadgePath = "badge_second_lieutenant.png";
        achievementId = "achievement_second_lieutenant";
    }

    /**
     * Fallback for totals under 1000 points or with 0 wins, including negative scores, and the
     * target of the switch's default branch.
     */
    private void createSandhurstCadet(){
        id = RankID.CADET;
        name = "Sandhurst Cadet";
        imgSagaPath = "saga1_sandhurst.jpg";
        minPoints = 0;
        minNbWins = 0;
        imgIcon = "ic_rank_badge_1.png";
        imgBadgePath = "badge_sandhurst_cadet.png";
        achievementId = "";
    }
}
