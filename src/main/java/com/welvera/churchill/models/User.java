/*
 * Holds the player's career score and win count in a single lazily created instance, and derives
 * the rank from them. Every method that changes a total rebuilds the rank through Rank's
 * points-and-wins constructor. read does the same after loading, while write saves only the two
 * totals. Until one of these runs, getRank returns null, because the constructor sets no rank.
 */
package com.welvera.churchill.models;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

public class User implements Json.Serializable {
    private static User instance;

    private long careerScore;
    private long careerVictory;
    private Rank rank;

    public static synchronized User getInstance() {
        if(instance == null) {
            instance = new User();
        }
        return instance;
    }

    private User() {
        careerScore = 0;
        careerVictory = 0;
    }

    public Rank getRank(){
        return rank;
    }

    /**
     * A rank set here is replaced at the next change to the score or victories.
     */
    public void setRank(Rank rank){
        this.rank = rank;
    }

    public long getCareerScore() {
        return careerScore;
    }

    public void setCareerScore(long careerScore) {
        this.careerScore = careerScore;
        updateRank();
    }

    public long getCareerVictory() {
        return careerVictory;
    }

    public void setCareerVictory(long careerVictory){
        this.careerVictory = careerVictory;
        updateRank();
    }

    public void addPointsToScore(long points){
        this.careerScore += points;
        updateRank();
    }

    public void removePointsFromScore(long points){
        // The score has no lower bound and can go negative, which ranks as Sandhurst Cadet.
        this.careerScore -= points;
        updateRank();
    }
    
    public void incrementCareerVictory(){
        this.careerVictory++;
        updateRank();
    }

    private void updateRank(){
        this.rank = new Rank(careerScore,careerVictory);
    }

    @Override
    public void write(Json json) {
        json.writeValue("careerScore", careerScore);
        json.writeValue("careerVictory", careerVictory);
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        // With null data the current totals stay as they are, but the rank is still rebuilt.
        if(jsonData != null){
            this.careerScore = jsonData.getLong("careerScore",0);
            this.careerVictory = jsonData.getLong("careerVictory",0);
        }
        updateRank();
    }
}
