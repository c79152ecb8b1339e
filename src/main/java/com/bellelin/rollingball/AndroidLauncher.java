/*
 * Hosts the libGDX ball game inside an Android activity and serves it, through the ActionResolver
 * methods, with platform features: pause, level-cleared and game-over dialogs, a loading overlay,
 * a promo banner, ads, sharing and store links. onCreate must run first, because it builds the
 * interstitial, the play timer and the screen-ratio values before the game view exists. Methods
 * that touch views post their work with runOnUiThread. Dialog buttons talk back to the game only
 * by writing the static state field of all three stage classes, and those same static states
 * decide whether the per-second play timer counts.
 */
package com.bellelin.rollingball;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.math.Vector2;
import com.bellelin.rollingball.Game.EasyGameStage;
import com.bellelin.rollingball.Game.HardGameStage;
import com.bellelin.rollingball.Game.MediumGameStage;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.math.BigDecimal;

import pl.droidsonroids.gif.GifImageView;

public class AndroidLauncher extends AndroidApplication implements ActionResolver {


    //AdMob

    private InterstitialAd interstitialAd;

    private static final String AD_UNIT_ID_BANNER = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    private static final String AD_UNIT_ID_INTERSTITIAL = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    /**
     * Play-time ticker: ticks every second for up to two hours. It is built in setTimer, started
     * by startTimer, and cancelled by stopTimer and by the level-cleared and game-over dialogs.
     */
    private CountDownTimer myCountDown;

    /**
     * Holds only the latest pause, level-cleared or game-over dialog; every button handler and
     * dismissIfOpenDialog dismiss through this field.
     */
    public Dialog gameDialog;
    AndroidApplicationConfiguration config;
    RelativeLayout layout;
    /**
     * These are reassigned each time a dialog is built, and the click handlers read the fields
     * rather than locals, so they always refer to the views of the latest dialog.
     */
    ImageView iv_menu,iv_restart,iv_play,iv_next,iv_title;
    ActionResolver actionResolver;
    TextView tv_time_msg;
    GifImageView iv_banner;
    ImageView loading_img;
    /**
     * Set by getScale from the aspect ratio; getRatio returns them as (w, h) and getBallHeight
     * returns ball_height.
     */
    int h,w,ball_height;
    float screenWidth, screenHeight;
    private AlphaAnimation animation;

    /**
     * Elapsed play time, advanced by the timer only while a stage is in PLAY; seconds roll over
     * into minutes at 60.
     */
    int sec=0,min=0;

    AdView adView;

    /**
     * Kept so that a second exit request while this dialog is showing is ignored.
     */
    Dialog exitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionResolver=this;

        loadInterstitialAd();

        initViewAction();

        // Must run before startTimer, stopTimer or any dialog, since those all dereference
        // myCountDown.
        setTimer();

        // Runs before setGameView so that w, h and ball_height are already set when the game view
        // is initialized.
        getScale();

        setGameView();

    }

    @Override
    public void displayLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loading_img.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void removeLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loading_img.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean checkLoadingVisible() {
        // Reads the visibility directly instead of posting, so it may not yet reflect a
        // displayLoading or removeLoading whose runnable is still queued.
        return (loading_img.getVisibility()==View.VISIBLE);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void setGameView(){
        config=new AndroidApplicationConfiguration();
        // Tilt and heading sensors are enabled for the game.
        config.useAccelerometer=true;
        config.useCompass=true;

        layout=new RelativeLayout(this);

        // Window features have to be requested before setContentView, which happens at the end of
        // this method.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        // The game view is added first; RelativeLayout draws later children above it, so the
        // banner and the loading overlay sit on top.
        View gameView=initializeForView(new MyBallGame(this,1),config);

        layout.addView(gameView);

        iv_banner=new GifImageView(this);

        iv_banner.setImageResource(R.drawable.trapball);

        iv_banner.setVisibility(View.INVISIBLE);

        // The banner is a fixed 120 pixels tall, its width wraps the image, and it is pinned to
        // the bottom edge.
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,120);
        adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        layout.addView(iv_banner, adParams);


        iv_banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.balltrap")));
                } catch (ActivityNotFoundException e) {
                    // No store app on this device: the store's web page instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.balltrap")));
                }
            }
        });

        // The full-screen loading image is added last so that it covers both the game and the
        // banner; it stays GONE until displayLoading is called.
        loading_img=new ImageView(this);
        loading_img.setImageResource(R.drawable.loading);

        RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);

        layout.addView(loading_img,loadingParams);

        loading_img.setVisibility(View.GONE);

        setContentView(layout);

    }



    // Picks layout offsets and ball height from the screen's aspect ratio
    private void getScale() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenHeight = displaymetrics.heightPixels;
        screenWidth = displaymetrics.widthPixels;

        float scale = screenHeight/screenWidth;

        // Going through Float.toString and BigDecimal rounds the ratio half-up to two decimals;
        // for example, 1920 by 1080 gives 1.7777778, which becomes 1.78.
        BigDecimal bd = new BigDecimal(Float.toString(scale));

        bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);

        // Worked cases: 1280 by 800 gives 1.60, the first branch (h=5, ball_height=1). 960 by 640
        // gives 1.50, the second (h=10, ball_height=3). 1024 by 768 gives 1.33, the third (h=25,
        // ball_height=6). 1.78 and anything from 1.65 up fall to else (w=6, ball_height=-1). In
        // landscape the ratio is below 1 and so takes the third branch.
        if (bd.floatValue()>1.56f&&bd.floatValue()<1.65f){
            h=5;
            w=0;
            ball_height=1;
        }else if (bd.floatValue()<1.55f&&bd.floatValue()>1.39f){
            h=10;
            w=0;
            ball_height=3;
        }else if (bd.floatValue()<1.4f){
            h=25;
            w=0;
            ball_height=6;
        } else {
            h=0;
            w=6;
            ball_height=-1;
        }


        System.out.println("scale--"+scale+" "+ screenHeight +" "+screenWidth+" "+bd);
    }



    private void setTimer(){

      // 2*60*60*1000 ms is two hours, with one tick per 1000 ms; once that time runs out onFinish
      // does nothing and counting stops until startTimer restarts it.
      myCountDown =new CountDownTimer(2*60*60*1000,1000 ) {
            @Override
            public void onTick(long milliUntilTIme) {
                // Only seconds spent with a stage in PLAY are counted, so a paused stage freezes
                // the clock; for example, 125 counted ticks leave min=2, sec=5.
                if (EasyGameStage.state== EasyGameStage.STATE.PLAY ||
                        MediumGameStage.state== MediumGameStage.STATE.PLAY ||
                        HardGameStage.state==HardGameStage.STATE.PLAY) {
                    sec += 1;
                    if (sec == 60) {
                        min += 1;
                        sec = 0;
                    }
                }
            }

            @Override
            public void onFinish() {
            }
        };
    }


    private void initViewAction(){
        // Fades from 10% to full opacity over 800 ms; this one instance is shared by every dialog
        // button.
        animation=new AlphaAnimation(0.1f,1.0f);
        animation.setDuration(800);
    }

    private  void loadInterstitialAd(){
        // The listener is attached here, but no ad is requested; loading happens only in
        // showOrLoadInterstitial.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(AD_UNIT_ID_INTERSTITIAL);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });

    }

    @Override
    public void showGameCompleteDialog() {
        // When this is called on the UI thread, run executes at once and its exceptions reach this
        // catch; from another thread it is posted, and they do not.
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each call replaces the shared gameDialog field, so dismissIfOpenDialog can only
                    // reach the most recently built dialog.
                    gameDialog=new Dialog(AndroidLauncher.this);
                    View dialogView= LayoutInflater.from(AndroidLauncher.this).inflate(R.layout.dialog_layout,null);
                    iv_menu=dialogView.findViewById(R.id.iv_menu);
                    iv_next=dialogView.findViewById(R.id.iv_next);
                    iv_play=dialogView.findViewById(R.id.iv_play);
                    iv_restart=dialogView.findViewById(R.id.iv_restart);
                    iv_title=dialogView.findViewById(R.id.iv_title);
                    tv_time_msg=dialogView.findViewById(R.id.tv_time_msg);

                    iv_title.setImageResource(R.drawable.ic_level_cleared);
                    // Each part is zero-padded to two digits: min=3, sec=7 gives "Time 03:07", and
                    // min=12, sec=45 gives "Time 12:45".
                    tv_time_msg.setText("Time "+(min>=10?min:("0"+min))+":"+(sec>=10?sec:("0"+sec)));

                    // The time is shown before being reset and the timer cancelled, so the next
                    // level counts from zero only once startTimer is called again.
                    sec=0;
                    min=0;

                    iv_play.setVisibility(View.GONE);
                    iv_next.setVisibility(View.VISIBLE);
                    iv_restart.setVisibility(View.VISIBLE);
                    tv_time_msg.setVisibility(View.VISIBLE);
                    myCountDown.cancel();

                    iv_menu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            iv_menu.startAnimation(animation);
                            // Every button writes the same state to all three stage classes'
                            // static field, which is the only channel from these dialogs back to
                            // the game.
                            EasyGameStage.state= EasyGameStage.STATE.MENU;
                            MediumGameStage.state= MediumGameStage.STATE.MENU;
                            HardGameStage.state=HardGameStage.STATE.MENU;
                            gameDialog.dismiss();
                        }
                    });

                    iv_restart.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            iv_restart.startAnimation(animation);
                            gameDialog.dismiss();
                            EasyGameStage.state= EasyGameStage.STATE.RESTART;
                            MediumGameStage.state= MediumGameStage.STATE.RESTART;
                            HardGameStage.state=HardGameStage.STATE.RESTART;
                        }
                    });

                    iv_next.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            iv_next.startAnimation(animation);
                            EasyGameStage.state= EasyGameStage.STATE.NEXT;
                            MediumGameStage.state= MediumGameStage.STATE.NEXT;
                            HardGameStage.state=HardGameStage.STATE.NEXT;
                            gameDialog.dismiss();
                            // Preferences are stored in a private file named by the app_name
                            // string; a missing launch_count reads as 0.
                            SharedPreferences sharedPreferences=getSharedPreferences(getResources().getString(R.string.app_name),MODE_PRIVATE);
                            System.out.println("rate--"+sharedPreferences.getInt("launch_count",0)+" "+interstitialAd.isLoaded());
                            // The interstitial shows only when launch_count is not exactly 3 and
                            // an ad has finished loading; otherwise the button just advances.
                            if (sharedPreferences.getInt("launch_count",0)!=3&&interstitialAd.isLoaded()){
                                    interstitialAd.show();
                            }
                        }
                    });

                    // requestWindowFeature must precede setContentView on the dialog.
                    gameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                    gameDialog.setContentView(dialogView);

                    // Not cancelable, so the back key cannot close it; the player has to choose
                    // one of the buttons.
                    gameDialog.setCancelable(false);

                    gameDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    // gameDialog was just assigned, so the null test always passes; this call shows
                    // the new dialog.
                    if (gameDialog!=null&&!gameDialog.isShowing()){
                        gameDialog.show();
                    }
                }
            });
        }catch (Exception e){
            System.out.println("sec--"+e.getMessage());
        }
    }

    @Override
    public void dismissIfOpenDialog() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reaches only the dialog currently held in gameDialog, and does nothing
                    // before any dialog has been built.
                    if (gameDialog != null && gameDialog.isShowing()) {
                        gameDialog.dismiss();
                    }
                }
            });
        }catch (Exception e){
            System.out.println("sec--"+e.getMessage());
        }
    }

    @Override
    public void showPauseDialog() {
        try{
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    gameDialog=new Dialog(AndroidLauncher.this);
                    View dialogView= LayoutInflater.from(AndroidLauncher.this).inflate(R.layout.dialog_layout,null);
                    iv_menu=dialogView.findViewById(R.id.iv_menu);
                    iv_next=dialogView.findViewById(R.id.iv_next);
                    iv_play=dialogView.findViewById(R.id.iv_play);
                    iv_restart=dialogView.findViewById(R.id.iv_restart);
                    iv_title=dialogView.findViewById(R.id.iv_title);
                    tv_time_msg=dialogView.findViewById(R.id.tv_time_msg);

                    // The timer is not cancelled here, but since onTick counts only in PLAY, the
                    // pause stops the clock; pressing play resumes it.
                    EasyGameStage.state= EasyGameStage.STATE.PAUSE;

                    MediumGameStage.state= MediumGameStage.STATE.PAUSE;

                    HardGameStage.state=HardGameStage.STATE.PAUSE;

                    iv_play.setVisibility(View.VISIBLE);
                    iv_restart.setVisibility(View.VISIBLE);
                    iv_next.setVisibility(View.GONE);
                    tv_time_msg.setVisibility(View.GONE);
                    iv_title.setImageResource(R.drawable.ic_pause);

                    iv_menu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            iv_menu.startAnimation(animation);
                            EasyGameStage.state= EasyGameStage.STATE.MENU;
                            MediumGameStage.state= MediumGameStage.STATE.MENU;
                            HardGameStage.state=HardGameStage.STATE.MENU;
                            gameDialog.dismiss();
                        }
                    });

                    iv_play.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            iv_play.startAnimation(animation);
                            // Returning to PLAY lets the still-running timer resume adding
                            // seconds.
                            EasyGameStage.state= EasyGameStage.STATE.PLAY;
                            MediumGameStage.state= MediumGameStage.STATE.PLAY;
                            HardGameStage.state=HardGameStage.STATE.PLAY;
                            gameDialog.dismiss();
                        }
                    });

                    iv_restart.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            iv_restart.startAnimation(animation);
                            gameDialog.dismiss();
                            EasyGameStage.state= EasyGameStage.STATE.RESTART;
                            MediumGameStage.state= MediumGameStage.STATE.RESTART;
                            HardGameStage.state=HardGameStage.STATE.RESTART;
                        }
                    });

                    gameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                    gameDialog.setContentView(dialogView);

                    gameDialog.setCancelable(false);

                    gameDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    if (gameDialog!=null&&!gameDialog.isShowing()){
                        gameDialog.show();
                    }
                }
            });
        }catch (Exception e){
            System.out.println("sec--"+e.getMessage());
        }
    }

    @Override
    public void showGameOverDialog() {
        try{
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    gameDialog=new Dialog(AndroidLauncher.this);
                    View dialogView= LayoutInflater.from(AndroidLauncher.this).inflate(R.layout.dialog_layout,null);
                    iv_menu=dialogView.findViewById(R.id.iv_menu);
                    iv_next=dialogView.findViewById(R.id.iv_next);
                    iv_play=dialogView.findViewById(R.id.iv_play);
                    iv_restart=dialogView.findViewById(R.id.iv_restart);
                    iv_title=dialogView.findViewById(R.id.iv_title);
                    tv_time_msg=dialogView.findViewById(R.id.tv_time_msg);

                    interstitialAd.show();

                    sec=0;
                    min=0;

                    // Like the level-cleared dialog, this resets the time and cancels the timer.
                    // It sets PAUSE so that the stage halts, and it shows only the menu and
                    // restart buttons.
                    myCountDown.cancel();
                    iv_play.setVisibility(View.GONE);
                    iv_next.setVisibility(View.GONE);
                    tv_time_msg.setVisibility(View.GONE);
                    iv_restart.setVisibility(View.VISIBLE);
                    EasyGameStage.state= EasyGameStage.STATE.PAUSE;
                    MediumGameStage.state= MediumGameStage.STATE.PAUSE;
                    HardGameStage.state=HardGameStage.STATE.PAUSE;
                    iv_title.setImageResource(R.drawable.ic_game_over);

                    iv_menu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            iv_menu.startAnimation(animation);
                            EasyGameStage.state= EasyGameStage.STATE.MENU;
                            MediumGameStage.state= MediumGameStage.STATE.MENU;
                            HardGameStage.state=HardGameStage.STATE.MENU;
                            gameDialog.dismiss();
                        }
                    });


                    iv_restart.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            iv_restart.startAnimation(animation);
                            gameDialog.dismiss();
                            EasyGameStage.state= EasyGameStage.STATE.RESTART;
                            MediumGameStage.state= MediumGameStage.STATE.RESTART;
                            HardGameStage.state=HardGameStage.STATE.RESTART;
                        }
                    });


                    gameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                    gameDialog.setContentView(dialogView);

                    gameDialog.setCancelable(false);

                    gameDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    if (gameDialog!=null&&!gameDialog.isShowing()){
                        gameDialog.show();
                    }
                }
            });
        }catch (Exception e){
            System.out.println("sec--"+e.getMessage());
        }
    }

    @Override
    public void share() {
        // Any exception raised while the runnable runs on the caller's thread is swallowed
        // silently.
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A plain-text ACTION_SEND lets the system offer every app that accepts shared
                    // text.
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT,"RollinBall");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "Its awesome,Check out this game! \nRollingBall is fantastic 2D game with smooth gameplay! You have to control coloring balls by tilting your Mobile.\n Download it for free at \n https://play.google.com/store/apps/details?id=com.example.rollingball");
                    sendIntent.setType("text/plain");
                    startActivity(sendIntent);
                }
            });
        }catch (Exception e){

        }
    }

    @Override
    public Vector2 getRatio() {
        // x carries w and y carries h; for a 1.78 ratio this returns (6, 0).
        return new Vector2(w,h);
    }

    @Override
    public int getBallHeight() {
        // Returns -1 for ratios that fall to the else branch in getScale.
        return ball_height;
    }

    @Override
    public void showLockAlert() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder  adb = new AlertDialog.Builder(AndroidLauncher.this);
                adb.setTitle("Level Lock Alert");
                adb.setMessage("You Need to Clear All Previous Level.");
                // Not cancelable, so only OK closes it; the OK handler is empty because an
                // AlertDialog button dismisses the dialog by default.
                adb.setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
            }
        });
    }

    @Override
    public void setScreenOn() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Keep-screen-on is set on the root layout, so the screen stays on only while this
                // activity's views are visible.
                layout.setKeepScreenOn(true);
            }
        });
    }

    @Override
    public void setScreenOff() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                layout.setKeepScreenOn(false);
            }
        });
    }

    @Override
    public void exitGame() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    @Override
    public void makeAdVisible() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            iv_banner.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void makeAdInvisible() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            // Uses GONE, whereas setGameView starts the banner INVISIBLE; in this RelativeLayout,
            // where nothing is positioned relative to the banner, both simply hide it.
            iv_banner.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void contactUs() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:info@studio.example"));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "RollingBall");
                startActivity(Intent.createChooser(emailIntent, "Chooser Title"));
            }
        });
    }

    @Override
    public void rateUs() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Tries the store app's market URI first and falls back to the web page when
                    // no activity can handle it.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.rollingball")));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.rollingball")));
                }
            }
        });
    }

    @Override
    public void likeUs() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Opens LikeUsActivity on top of this one; the game stays in the back stack.
                Intent intent=new Intent(AndroidLauncher.this,LikeUsActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void showOrLoadInterstitial() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only requests an ad, and the ad listener is empty, so nothing happens when
                    // it loads. The ad is shown later by the next button once isLoaded is true, or
                    // by the game-over dialog.
                    AdRequest interstitialRequest = new AdRequest.Builder()
                            .build();
                    interstitialAd.loadAd(interstitialRequest);
                }
            });
        }catch (Exception e){

        }
    }

    @Override
    public void startTimer() {
        // CountDownTimer.start begins again from the full two hours, while sec and min are left as
        // they are; they are zero only if stopTimer or a dialog cleared them.
        myCountDown.start();
    }

    @Override
    public void stopTimer() {
        // The count is cleared before cancelling, so the next startTimer starts the time at 00:00.
        sec = 0;
        min = 0;
        myCountDown.cancel();
    }

    @Override
    public void exitDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reduces to "no exit dialog yet, or the old one is not showing", so repeated
                // calls never stack two exit dialogs.
                if(exitDialog != null && !exitDialog.isShowing() || exitDialog == null){

                    exitDialog = new Dialog(AndroidLauncher.this);

                    exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                    exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    // setContentView must come before the findViewById calls below, which search
                    // this layout.
                    exitDialog.setContentView(R.layout.exit_dialog);

                    exitDialog.setCancelable(false);

                    TextView tv_rate=exitDialog.findViewById(R.id.tv_rate);
                    TextView tv_yes=exitDialog.findViewById(R.id.tv_yes);
                    TextView tv_no=exitDialog.findViewById(R.id.tv_no);
                    TextView tv_msg=exitDialog.findViewById(R.id.tv_msg);
                    TextView tv_title=exitDialog.findViewById(R.id.tv_title);

                    tv_title.setText("Exit Application");
                    tv_msg.setText("Are you sure you want to exit?");

                    tv_no.setText("No");
                    tv_rate.setText("Rate App");

                    tv_no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            exitDialog.dismiss();
                        }
                    });

                    tv_yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            exitDialog.dismiss();
                            finish();
                        }
                    });

                    tv_rate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Builds the store link from this app's own package name, trying
                                // the market URI first and then the web page.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationContext().getPackageName())));
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                            }
                            exitDialog.dismiss();
                        }
                    });

                    exitDialog.show();
                }
            }
        });


    }

    @Override
    public void rateUsDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Passes this activity to AppRatingUtil.app_launched on the UI thread.
                AppRatingUtil.app_launched(AndroidLauncher.this);
            }
        });
    }
}
