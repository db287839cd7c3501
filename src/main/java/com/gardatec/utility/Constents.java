/*
 * Holds the app's shared constants and over/ball conversions. The server base URL is read once
 * when the class loads, and every endpoint string is built from it at that time. Fixed codes label
 * player roles, teams, dismissal kinds, delivery kinds and run kinds. The conversion methods map
 * the "overs.balls" notation to a ball count and back, with six balls to an over.
 */
package com.gardatec.utility;

import java.text.SimpleDateFormat;

public class Constents {

	/**
	 * Read from the system property "gardatec.server" at class load, falling back to the default;
	 * setting the property after the class is loaded changes none of the endpoint URLs below.
	 */
	public static final String SERVER = System.getProperty("gardatec.server", "https://api.matchscore.example/");


/** player**/

	public static final String ADD_BALL = SERVER + "player/add_ball";
	/**
	 * Each endpoint is the base URL plus a path, so the base must end with "/" for the joins to
	 * form valid URLs.
	 */
	public static final String ADD_PLAYER = SERVER + "player/add_player";
	public static final String CREATE_TOUR = SERVER + "player/create_tour";
	public static final String DELETE_BALL = SERVER + "player/delete_ball";
	public static final String EDIT_PLAYER = SERVER + "player/edit_player";
	public static final String GET_TEAMS = SERVER + "player/get_teams";
	public static final String GET_TOURS = SERVER + "player/get_tours";
	public static final String GET_TOUR_DETAIL = SERVER + "player/get_tour_detail";
	public static final String LINKED_PLAYER =  SERVER + "player/get_linked_player";
	public static final String MATCH_CREATE = SERVER + "player/match_create";
	public static final String MATCH_EDIT = SERVER + "player/match_edit";
	public static final String MATCH_UPDATE_DETAIL = SERVER + "player/match_update_detail";
	public static final String PLAYERS_TEAM = SERVER + "player/get_players_team";
	public static final String PLAYER_PROFILE = SERVER + "player/get_player_profile";
	public static final String SEARCH_PLAYER = SERVER + "player/search";
	public static final String SEARCH_TEAM = SERVER + "player/search_team";
	public static final String START_MATCH = SERVER + "player/strat_match";
	public static final String TEAM_CREATE = SERVER + "player/team_create";
	public static final String TEAM_DETAIL = SERVER + "player/get_team_detail";
	public static final String TEAM_EDIT = SERVER + "player/team_edit";
	public static final String UPCOMING_MATCHES = SERVER + "player/get_upcoming_matches";
	public static final String UPDATE_RESULT = SERVER + "player/update_result";

	/** login **/
	public static final String LOGIN = SERVER + "player_login/login_player";
	public static final String REGISTER = SERVER + "player_login/register";
	public static final String FORGET_PASSWORD = SERVER + "player_login/forget_password";


	/**
	 * Integer codes for a player's current role in the innings, numbered from 1.
	 */
	public static final int STRIKEBATSMAN = 1;
	public static final int NONSTRIKEBATSMAN = 2;
	public static final int STRIKEBOWLER = 3;

	/**
	 * Display strings for how a batsman left the crease; OUT and NOTOUT give the batsman's overall
	 * state.
	 */
	public static final String HANDLEDBALL = "Handled the ball";
	public static final String HITBALLTWICE = "Hit the ball twice";
	public static final String CAUGHT = "Caught";
	public static final String HITWICKET = "Hit wicket";
	public static final String BOWLED = "Bowled";
	public static final String LBW = "LBW";
	public static final String RUNOUT ="Run out";
	public static final String STUMPED = "Stumped";
	public static final String RETIRED = "Retired";
	public static final String OUT = "Out";
	public static final String NOTOUT = "NotOut";

	/**
	 * Delivery kinds; EXTRARUN below is the single run credited for an extra.
	 */
	public static final String WIDEBALL = "Wide Ball";
	public static final String NOBALL = "No Ball";
	public static final String BYE = "Bye";
	public static final String LEGBYE = "Leg Bye";
	public static final String NORMALBALL = "Normal Ball";

	/**
	 * Kinds of runs scored off a delivery.
	 */
	public static final String NORMALRUN = "Normal Run";
	public static final String FOUR = "Four";
	public static final String SIX = "Six";
	public static final String EXTRA = "Extra";

	public static final String STRIKE_SIDE = "Strike";
	public static final String NONSTRIKE_SIDE = "Non Strike";

	public static final String CREATED = "Created";

	/**
	 * Codes for the two sides of a match.
	 */
	public static final int TEAMONE = 1;
	public static final int TEAMTWO = 2;



	/**
	 * Relative image folders, not joined to SERVER here.
	 */
	public static final String PLAYERIMAGE = "images/players/thumb/";
	public static final String TEAMIMAGE = "images/teams/thumb/";

	public static final int IMAGESIZE = 20;
	public static final int TEXTSIZE = 20;
	public static final int EXTRARUN = 1;


	/**
	 * inputSDF uses a 24-hour clock; displaSDF uses a 12-hour clock with an am/pm marker.
	 */
	public static final SimpleDateFormat inputSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static final SimpleDateFormat displaSDF = new SimpleDateFormat("dd MMM, yyyy hh:mm a");

	public static final String[] months = {"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};

	/**
	 * Text that fails to parse, including null, is treated as 0 overs, so the result is 0 balls.
	 */
	public static int convertOverToBall(String oversStr) {

		double overs = 0;
		try{
			overs = Double.parseDouble(oversStr);
		}catch(Exception e){}
		return  convertOverToBall(overs);


	}


	/**
	 * Zero or negative overs give 0 balls.
	 */
	public static int convertOverToBall(double overs) {
		int balls = 0;
		if (overs > 0) {
			int over = (int) overs;
			// The fractional part is rounded to one decimal and read as a ball digit, not a
			// fraction of an over: 12.3 gives 12*6 + 3 = 75 balls. Rounding stops floating
			// error, such as 0.29999, from truncating to 2, in any locale.
			int ball = (int) Math.round((overs - over) * 10);
			// The ball digit is not checked against 6, so 12.7 gives 79 balls, the same as 13.1.
			balls = (over * 6) + ball;
		}

		return balls;

	}

	/**
	 * Inverse of convertOverToBall: 75 balls gives 12 overs plus 3 balls, which is 12.3; zero or
	 * negative counts give 0.
	 */
	public static double convertBallToOver(int balls) {

		double overs = 0;
		if (balls > 0) {
			// Integer division gives the completed overs before the cast to int.
			int over = (int) (balls / 6);
			double ball = (balls % 6);
			// The remaining balls become the tenths digit, so 5 balls past 2 overs gives 2.5.
			overs = over + (ball / 10);
		}

		return overs;

	}


}
