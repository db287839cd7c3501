/*
 * Lets the user describe one delivery and hands it back to the calling screen. The launching
 * intent supplies a Score parcel, a ScoreType string and two parallel fielder lists. onCreate
 * wires four groups of circles to the single onClick handler and then fires default taps. Each tap
 * stores a choice in a field or straight into the Score, and setSelected repaints that group.
 * Tapping the add button copies the choices into the Score, returns it with the run-out side and
 * ScoreType as an OK result, and closes the activity.
 */
package com.gardatec.match;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.gardatec.R;
import com.gardatec.SuperActivity;
import com.gardatec.utility.Constents;
import com.gardatec.utility.FontIcon;
import com.gardatec.utility.Theme;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Every clickable view shares this activity as its listener, so onClick tells the views apart by
 * their id.
 */
public class AddBallActivity extends SuperActivity implements View.OnClickListener {

    FontIcon font;

    TextView normal_ball_circle, wide_ball_circle, no_ball_circle;

    /**
     * Ball-type circles, repainted together by setSelected so that only one shows as chosen.
     */
    ArrayList<TextView> ballTextList = new ArrayList<TextView>();

    /**
     * Empty until the default tap in onCreate sets it to "Normal Ball", and copied into the Score
     * on save.
     */
    String ball_selected = "";

    TextView run_normal_circle, run_legbye_circle, run_bye_circle;

    ArrayList<TextView> runTypeTextList = new ArrayList<TextView>();

    /**
     * Holds one of "Normal Run", "Leg Bye", "Bye", "Four" or "Six", and starts as "Normal Run"
     * through the default tap.
     */
    String runtype_selected = "";

    TextView yes_wicket_ball, no_wicket_ball;

    /**
     * The Out and Not out circles, highlighted one at a time with a check mark like the ball and
     * run type groups.
     */
    ArrayList<TextView> wicketTextList = new ArrayList<TextView>();

    TextView dot_circle, single_circle, double_circle, four_circle, six_circle, run3_circle, run4_circle, run5_circle, run6_circle, run7_circle;

    /**
     * All ten run circles. They are highlighted without a check mark, so setSelected leaves their
     * own text as it is.
     */
    ArrayList<TextView> runScoreTextList = new ArrayList<TextView>();

    TextView ball_txt;

    /**
     * Runs for the delivery, from 0 to 7, set by whichever run circle was tapped last; the start
     * value 0 matches the dot circle highlighted in onCreate.
     */
    int runs_txt = 0;

    FloatingActionButton add_ball_btn;
    LinearLayout wicket_type_layout, filder_layout;
    /**
     * fielderList holds the names shown in the spinner and fielderIdList the matching ids. The
     * save step reads the id at the spinner's position, so both lists must hold the same fielders
     * in the same order.
     */
    ArrayList<String> wicketTypeList,fielderList;
    ArrayList<String> fielderIdList;
    ArrayAdapter<String> wicketTypeAdapter,fielderTypeAdapter;
    LinearLayout runout_layout;
    RadioGroup runout_side_radio;

    Spinner fielder_option;

    Spinner wicket_type_option;
    /**
     * Replaced in onCreate by the launch extra, which is null if that extra is absent, and sent
     * back unchanged with the result.
     */
    String ScoreType = "Add";

    /**
     * Parcel read from the launching intent. Wicket taps write to it at once, and the save step
     * fills in the rest before returning it.
     */
    Score score;
    /**
     * Set only by the wicket type spinner; it decides whether the save step reads the run-out
     * side.
     */
    boolean isRunOut;
    /**
     * Stays null unless a save with isRunOut finds a checked side radio button.
     */
    String runout_side;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        font = FontIcon.getInstance(AddBallActivity.this);

        normal_ball_circle = (TextView) findViewById(R.id.normal_ball_circle);
        wide_ball_circle = (TextView) findViewById(R.id.wide_ball_circle);
        no_ball_circle = (TextView) findViewById(R.id.no_ball_circle);

        ballTextList.add(normal_ball_circle);
        ballTextList.add(wide_ball_circle);
        ballTextList.add(no_ball_circle);

        normal_ball_circle.setOnClickListener(this);
        wide_ball_circle.setOnClickListener(this);
        no_ball_circle.setOnClickListener(this);

        run_normal_circle = (TextView) findViewById(R.id.run_normal_circle);
        run_legbye_circle = (TextView) findViewById(R.id.run_legbye_circle);
        run_bye_circle = (TextView) findViewById(R.id.run_bye_circle);

        runTypeTextList.add(run_normal_circle);
        runTypeTextList.add(run_legbye_circle);
        runTypeTextList.add(run_bye_circle);

        run_normal_circle.setOnClickListener(this);
        run_legbye_circle.setOnClickListener(this);
        run_bye_circle.setOnClickListener(this);

        yes_wicket_ball = (TextView) findViewById(R.id.yes_wicket_ball);
        no_wicket_ball = (TextView) findViewById(R.id.no_wicket_ball);

        wicketTextList.add(yes_wicket_ball);
        wicketTextList.add(no_wicket_ball);

        yes_wicket_ball.setOnClickListener(this);
        no_wicket_ball.setOnClickListener(this);

        dot_circle = (TextView) findViewById(R.id.dot_circle);
        font.setIcon(AddBallActivity.this, dot_circle, font.DOT, R.color.white);

        single_circle = (TextView) findViewById(R.id.single_circle);
        double_circle = (TextView) findViewById(R.id.double_circle);
        four_circle = (TextView) findViewById(R.id.four_circle);
        six_circle = (TextView) findViewById(R.id.six_circle);
        run3_circle = (TextView) findViewById(R.id.run3_circle);
        run4_circle = (TextView) findViewById(R.id.run4_circle);
        run5_circle = (TextView) findViewById(R.id.run5_circle);
        run6_circle = (TextView) findViewById(R.id.run6_circle);
        run7_circle = (TextView) findViewById(R.id.run7_circle);

        runScoreTextList.add(dot_circle);
        runScoreTextList.add(single_circle);
        runScoreTextList.add(double_circle);
        runScoreTextList.add(four_circle);
        runScoreTextList.add(six_circle);
        runScoreTextList.add(run3_circle);
        runScoreTextList.add(run4_circle);
        runScoreTextList.add(run5_circle);
        runScoreTextList.add(run6_circle);
        runScoreTextList.add(run7_circle);

        dot_circle.setOnClickListener(this);
        single_circle.setOnClickListener(this);
        double_circle.setOnClickListener(this);
        four_circle.setOnClickListener(this);
        six_circle.setOnClickListener(this);
        run3_circle.setOnClickListener(this);
        run4_circle.setOnClickListener(this);
        run5_circle.setOnClickListener(this);
        run6_circle.setOnClickListener(this);
        run7_circle.setOnClickListener(this);

        // Starts the screen on the dot circle with no check mark, in line with runs_txt being 0.
        setSelected(runScoreTextList, dot_circle, false);

        ball_txt = (TextView) findViewById(R.id.ball_txt);

        add_ball_btn = (FloatingActionButton)findViewById(R.id.add_ball_btn);

        // The check icon is drawn into a Drawable at the shared Constents image and text sizes and
        // set as the button image.
        Drawable d = font.getDrawable(font.CHECK, Constents.IMAGESIZE, Constents.TEXTSIZE, R.color.white);

        add_ball_btn.setImageDrawable(d);

        wicket_type_layout = (LinearLayout)findViewById(R.id.wicket_type_layout);
        filder_layout = (LinearLayout)findViewById(R.id.filder_layout);
        runout_layout = (LinearLayout)findViewById(R.id.runout_layout);
        runout_side_radio = (RadioGroup)findViewById(R.id.runout_side_radio);

        // The launching intent must carry extras named ScoreObject, ScoreType, fielderList and
        // fielderIdList.
        Bundle extras = getIntent().getExtras();
        score = extras.getParcelable("ScoreObject");
        ScoreType = extras.getString("ScoreType");
        // Shows the ball number as the over value returned by Constents.convertBallToOver.
        ball_txt.setText(String.valueOf(Constents.convertBallToOver(score.getBallNo())));
        add_ball_btn.setOnClickListener(this);

        // Order matters: the save step stores the name at the spinner position, and the spinner
        // listener compares against the exact text "Run out".
        wicketTypeList = new ArrayList<String>();
        wicketTypeList.add("Bowled");
        wicketTypeList.add("Caught");
        wicketTypeList.add("Run out");
        wicketTypeList.add("Stumped");
        wicketTypeList.add("LBW");
        wicketTypeList.add("Retired");
        wicketTypeList.add("Handled the ball");
        wicketTypeList.add("Hit the ball twice");
        wicketTypeList.add("Hit wicket");

        wicket_type_option = (Spinner) findViewById(R.id.wicket_type_option);
        wicketTypeAdapter = new ArrayAdapter<String>(AddBallActivity.this, R.layout.support_simple_spinner_dropdown_item, wicketTypeList);
        wicketTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        wicket_type_option.setAdapter(wicketTypeAdapter);
        wicket_type_option.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Picking "Run out" shows the side choice and sets isRunOut; picking a different
                // type hides it and clears isRunOut again, and the Not out tap hides the layout.
                isRunOut = wicketTypeList.get(position).equals("Run out");
                runout_layout.setVisibility(isRunOut ? View.VISIBLE : View.GONE);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });

        fielderList = extras.getStringArrayList("fielderList");
        System.out.println("LOG: fielderList "+fielderList.size());
        fielderIdList = extras.getStringArrayList("fielderIdList");

        fielder_option = (Spinner) findViewById(R.id.fielder_option);
        fielderTypeAdapter = new ArrayAdapter<String>(AddBallActivity.this, R.layout.support_simple_spinner_dropdown_item, fielderList);
        fielderTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fielder_option.setAdapter(fielderTypeAdapter);


        // These default taps go through onClick and must come after score is read, because the Not
        // out tap writes to it. They set Normal Ball, NotOut with the wicket layouts hidden, and
        // Normal Run, each with its check mark.
        normal_ball_circle.performClick();
        no_wicket_ball.performClick();
        run_normal_circle.performClick();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.add_ball_activity;
    }


    @Override
    public void onClick(View v) {
        // Each group of circles acts as a single choice, and the last tap in a group decides the
        // value that gets saved. A run circle tapped after a four or six gives back the run type
        // shown as chosen (the one with the check mark); four and six set theirs again below.
        if (runScoreTextList.contains(v) && (runtype_selected.equals("Four") || runtype_selected.equals("Six")))
            for (TextView t : runTypeTextList) if (t.getText().length() > 0) onClick(t);
        // Every case repaints its group through setSelected before recording the value; ball type,
        // run type and wicket circles get the check mark, run circles only the highlight. Example:
        // after Leg Bye and then four, runtype_selected is "Four". Tapping single makes the check
        // above find the mark on run_legbye_circle and call onClick on it, which restores "Leg
        // Bye", and this switch then sets runs_txt to 1.
        switch (v.getId()){
            case R.id.normal_ball_circle:
                setSelected(ballTextList, normal_ball_circle, true);
                ball_selected = "Normal Ball";
                break;
            case R.id.wide_ball_circle:
                setSelected(ballTextList, wide_ball_circle, true);
                ball_selected = "Wide Ball";
                break;
            case R.id.no_ball_circle:
                setSelected(ballTextList, no_ball_circle, true);
                ball_selected = "No Ball";
                break;
            case R.id.run_normal_circle:
                setSelected(runTypeTextList, run_normal_circle, true);
                runtype_selected = "Normal Run";
                break;
            case R.id.run_legbye_circle:
                setSelected(runTypeTextList, run_legbye_circle, true);
                runtype_selected = "Leg Bye";
                break;
            case R.id.run_bye_circle:
                setSelected(runTypeTextList, run_bye_circle, true);
                runtype_selected = "Bye";
                break;
            case R.id.yes_wicket_ball:
                setSelected(wicketTextList, yes_wicket_ball, true);
                // Written to the Score straight away; the save step reads this value to decide
                // whether to read the wicket type and fielder.
                score.setWkt("Out");

                // The run-out side layout is not shown here. The wicket type spinner shows it when
                // "Run out" is selected.
                wicket_type_layout.setVisibility(View.VISIBLE);
                filder_layout.setVisibility(View.VISIBLE);

                break;
            case R.id.no_wicket_ball:
                setSelected(wicketTextList, no_wicket_ball, true);
                score.setWkt("NotOut");

                wicket_type_layout.setVisibility(View.GONE);
                filder_layout.setVisibility(View.GONE);
                runout_layout.setVisibility(View.GONE);

                break;
            case R.id.dot_circle:
                setSelected(runScoreTextList, dot_circle, false);
                runs_txt = 0;
                break;
            case R.id.single_circle:
                setSelected(runScoreTextList, single_circle, false);
                runs_txt = 1;
                break;
            case R.id.double_circle:
                setSelected(runScoreTextList, double_circle, false);
                runs_txt = 2;
                break;
            case R.id.four_circle:
                setSelected(runScoreTextList, four_circle, false);
                runs_txt = 4;
                // Four and six also replace the run type. The run4/run6 circles give the same runs
                // with the run type shown. Choosing a run type after a four or six overwrites
                // "Four" or "Six".
                runtype_selected = "Four";
                break;
            case R.id.six_circle:
                setSelected(runScoreTextList, six_circle, false);
                runs_txt = 6;
                // Works like four: it replaces the run type with "Six".
                runtype_selected = "Six";
                break;
            case R.id.run3_circle:
                setSelected(runScoreTextList, run3_circle, false);
                runs_txt = 3;
                break;
            case R.id.run4_circle:
                setSelected(runScoreTextList, run4_circle, false);
                runs_txt = 4;
                break;
            case R.id.run5_circle:
                setSelected(runScoreTextList, run5_circle, false);
                runs_txt = 5;
                break;
            case R.id.run6_circle:
                setSelected(runScoreTextList, run6_circle, false);
                runs_txt = 6;
                break;
            case R.id.run7_circle:
                setSelected(runScoreTextList, run7_circle, false);
                runs_txt = 7;
                break;
            case R.id.add_ball_btn:
                // Ball and run type come from the latest taps, or from the defaults set in
                // onCreate if none were made.
                score.setBallType(ball_selected);
                score.setRunType(runtype_selected);

                // The default Not out tap in onCreate has already set the wicket value. On "Out",
                // the wicket type and fielder id are read from the spinners' current positions.
                if(score.getWkt().equals("Out")){
                    score.setWktType(wicketTypeList.get(wicket_type_option.getSelectedItemPosition()));
                    score.setWktFielderId(fielderIdList.get(fielder_option.getSelectedItemPosition()));
                }
                if(isRunOut) {
                    // If no side button is checked, no case matches and runout_side keeps its
                    // earlier value, which is null on a first save.
                    switch (runout_side_radio.getCheckedRadioButtonId()) {
                        case R.id.runout_strike_radio:
                            runout_side = "Strike";
                            break;
                        case R.id.runout_nonstrike_radio:
                            runout_side = "Non Strike";
                            break;
                    }
                }

                score.setRuns(runs_txt);


                // ScoreObject, runout_side and ScoreType reach the caller's onActivityResult with
                // RESULT_OK, and finish then closes this screen.
                Bundle bundle = new Bundle();
                bundle.putParcelable("ScoreObject", score);
                bundle.putString("runout_side", runout_side);
                bundle.putString("ScoreType", ScoreType);

                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);

                System.out.println("LOG: score object "+score);
                finish();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true shows the options menu, but no items are added to it.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Item handling is left to the superclass.
        return super.onOptionsItemSelected(item);
    }

    // Resets every view in the group to the light colour and highlights the selected one;
    // with icon set, the selected view also gets a check mark.
    private void setSelected(ArrayList<TextView> list, TextView selectedView, boolean icon){
        Iterator<TextView> itr = list.iterator();
        while (itr.hasNext()) {
            TextView textView = itr.next();
            // mutate gives this view its own drawable state, so the colour change does not reach
            // other views that share the same background. Each background must be a
            // GradientDrawable or the cast fails.
            GradientDrawable bgShape = (GradientDrawable) textView.getBackground().mutate();
            bgShape.setColor(Theme.primaryLight(this));
            if(icon){
                // Clearing the text removes the old check mark. onClick relies on the one
                // remaining non-empty text to find the chosen run type.
                textView.setText("");
            }
        }

        GradientDrawable bgShape = (GradientDrawable) selectedView.getBackground().mutate();
        bgShape.setColor(Theme.primaryColor(this));
        if(icon) {
            font.setIcon(AddBallActivity.this, selectedView, font.CHECK, R.color.white);
        }
    }

}
