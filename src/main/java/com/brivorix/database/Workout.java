/*
 * Holds one row of the workouts table in memory, one field per column in the same order the table
 * declares them. DatabaseHandler builds these from query cursors and reads them back through the
 * getters when it inserts, updates or deletes rows. The fields have package access, so code in the
 * same package can also read or write them directly. All accessors are plain get and set pairs
 * with no checks or conversions.
 */
package com.brivorix.database;

public class Workout {

    /**
     * Matches the INTEGER PRIMARY KEY column. updateWorkout and deleteWorkout(Workout) find the
     * row by this value, while addWorkout never writes it, so SQLite chooses the key and
     * addWorkout returns it.
     */
    int _id;
    String _workout;
    double _distance;
    /**
     * Kept as text to match the TEXT column, so the database does no arithmetic on it.
     */
    String _duration;
    double _energy;
    double _speed;
    /**
     * mergeDB uses this value as a row's identity. getAllWorkouts sorts on substrings of it,
     * reading characters 7–10 as the year, 4–5 as the month, 1–2 as the day and everything from 12
     * on as the time.
     */
    String  _datetime;
    String _route;
    String _lap;
    String _chart;
    String _description;

    // Empty constructor
    public Workout(){

    }

    // constructor
    public Workout(int id, String workout, double distance, String duration, double energy, double speed, String datetime, String route, String lap, String chart, String description){
        // Used by getWorkout, which passes the parsed id column followed by the remaining columns
        // in table order.
        this._id = id;
        this._workout = workout;
        this._distance = distance;
        this._duration = duration;
        this._energy = energy;
        this._speed = speed;
        this._datetime = datetime;
        this._route = route;
        this._lap = lap;
        this._chart = chart;
        this._description = description;
    }

    // constructor
    public Workout(String workout, double distance, String duration, double energy, double speed, String datetime, String route, String lap, String chart, String description){
        // This constructor sets no id, so _id stays at its default 0 until setID is called, for
        // example with the key that addWorkout returns.
        this._workout = workout;
        this._distance = distance;
        this._duration = duration;
        this._energy = energy;
        this._speed = speed;
        this._datetime = datetime;
        this._route = route;
        this._lap = lap;
        this._chart = chart;
        this._description = description;
    }

    // getting ID
    public int getID(){
        return this._id;
    }

    // setting id
    public void setID(int id){
        this._id = id;
    }

    // getting workout
    public String getWorkout(){
        return this._workout;
    }

    // setting workout
    public void setWorkout(String workout){
        this._workout = workout;
    }

    // getting distance
    public double getDistance(){
        return this._distance;
    }

    // setting distance
    public void setDistance(double distance){
        this._distance = distance;
    }
    // getting duration
    public String getDuration(){
        return this._duration;
    }

    // setting duration
    public void setDuration(String duration){
        this._duration = duration;
    }
    // getting energy
    public double getEnergy(){
        return this._energy;
    }

    // setting energy
    public void setEnergy(double energy){
        this._energy = energy;
    }
    // getting speed
    public double getSpeed(){
        return this._speed;
    }

    // setting speed
    public void setSpeed(double speed){
        this._speed = speed;
    }
    // getting date and time
    public String getDateTime(){
        return this._datetime;
    }

    // setting date and time
    public void setDateTime(String datetime){
        this._datetime = datetime;
    }
    // getting route
    public String getRoute(){
        return this._route;
    }

    // setting route
    public void setRoute(String route){
        this._route = route;
    }
    // getting lap
    public String getLap(){
        return this._lap;
    }

    // setting lap
    public void setLap(String lap){
        this._lap = lap;
    }

    // getting chart
    public String getChart(){
        return this._chart;
    }

    // setting chart
    public void setChart(String chart){
        this._chart = chart;
    }

    // getting description
    public String getDescription(){
        return this._description;
    }

    // setting description
    public void setDescription(String description){
        this._description = description;
    }
}
