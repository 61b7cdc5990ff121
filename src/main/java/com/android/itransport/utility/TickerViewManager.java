package com.android.itransport.utility;

import android.os.Handler;
import android.util.Log;

import com.android.itransport.customviews.TickerTextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Advances TickerTextView scrolling by one frame per run of tickerRunable on tickerHandler, aiming
 * at MAX_FPS.
 */
public class TickerViewManager
{
    private final static String TAG = TickerViewManager.class.getSimpleName();

    private static final int MAX_FPS = 60;     // desired fps
    private static final int FPS_HISTORY_NR = 10;
    private static final int STAT_INTERVAL = 1000; //milliseconds -> 1 Seconds

    private DecimalFormat df = new DecimalFormat("0.##"); // 2 dp for FPS

    private double[] fpsStore;
    private long lastStatusStore = 0;       // last time the status was stored
    private long statusIntervalTimer = 0l;
    private int frameCountPerStatCycle = 0;
    private long statsCount = 0;
    private double averageFps = 0.0;

    private static final int MAX_FRAME_SKIPS = 5;
    /**
     * 1000 / 60 in integer division gives a 16 ms frame period.
     */
    private static final int FRAME_PERIOD = 1000 / MAX_FPS;

    public TickerViewManager()
    {
        textViews = new ArrayList<TickerTextView>();
    }

    /**
     * New lists are staged in textViewsNewList and swapped in at the start of a frame, never in
     * the middle of an iteration.
     */
    private ArrayList<TickerTextView> textViews = null;
    private ArrayList<TickerTextView> textViewsNewList = null;

    private boolean tickerStop = false;
    private boolean tickerRunning = false;
    private boolean tickerHandlerInterupt = false;

    private final Handler tickerHandler = new Handler();

    public void start()
    {
        initTimingElements();
        tickerHandlerInterupt = false;
        tickerHandler.post(tickerRunable);
    }

    public void pause()
    {
        tickerHandlerInterupt = true;
    }

    /**
     * While a frame runs, clearing is left to the runnable through tickerStop.
     */
    public void stop()
    {
        if (tickerRunning)
        {
            tickerStop = true;
        }
        else
        {
            clearLists();
        }
    }

    public void addTickerTextView(TickerTextView textView)
    {
        textViewsNewList = new ArrayList<TickerTextView>(textViews);
        textViewsNewList.add(textView);
    }

    public void updateTickerTextViews(ArrayList<TickerTextView> newlist)
    {
        textViewsNewList = new ArrayList<TickerTextView>(newlist);
    }

    private void clearLists()
    {
        textViews.clear();
    }

    private final Runnable tickerRunable = new Runnable()
    {
        @Override
        public void run()
        {
            boolean keeprunning = false;
            long beginTime = System.currentTimeMillis();
            int framesSkipped = 0;

            tickerRunning = true;

            // textViewsNewList is only set by addTickerTextView or updateTickerTextViews; an empty
            // list is swapped in too
            if (textViewsNewList != null)
            {
                textViews.clear();

                for (TickerTextView t : textViewsNewList)
                {
                    textViews.add(t);
                }
                textViewsNewList = null;
            }

            for (TickerTextView t : textViews)
            {
                // If no text is wider than its view, the runnable is not posted again.
                if (t.isTextLargerThanWidth())
                {
                    t.nextFrame();
                    keeprunning = true;
                }
            }

            long timeDiff = System.currentTimeMillis() - beginTime;

            int sleepTime = (int) (FRAME_PERIOD - timeDiff);

            //Only keep running if not paused and some text still needs scrolling
            if (!tickerHandlerInterupt && keeprunning)
            {
                // A 4 ms frame leaves sleepTime 12, so the next run comes 16 ms after this one
                // began. A frame that overruns waits 16 ms.
                tickerHandler.postDelayed(this, sleepTime > 0 ? sleepTime : FRAME_PERIOD);
                tickerHandlerInterupt = false;
            }

            if (tickerStop)
            {
                clearLists();
            }

            // Each skip makes up 16 ms, up to five skips; a sleepTime of -34 gives three. The
            // repost above used the unadjusted value.
            while (sleepTime < 0 && framesSkipped < MAX_FRAME_SKIPS)
            {
                sleepTime += FRAME_PERIOD;
                framesSkipped++;
            }

            for (TickerTextView t : textViews)
            {
                t.skipFrame(framesSkipped);
            }

            if (framesSkipped > 0)
            {
                Log.d(TAG, "Skipped:" + framesSkipped);
            }

            // for statistics
            storeStats();
            tickerRunning = false;
        }
    };

    /**
     * The statistics: the FPS per stat interval, the FPS for the last ten
     * intervals and the average FPS
     */
    private void storeStats()
    {
        frameCountPerStatCycle++;
        // This leaves statusIntervalTimer equal to the current time.
        statusIntervalTimer += (System.currentTimeMillis() - statusIntervalTimer);

        // lastStatusStore starts at 0, so the first call always closes a cycle. The divisor
        // STAT_INTERVAL / 1000 is 1, so actualFps is the cycle's frame count.
        if (statusIntervalTimer >= lastStatusStore + STAT_INTERVAL)
        {
            // calculate the actual frames pers status check interval
            double actualFps = (double) (frameCountPerStatCycle / (STAT_INTERVAL / 1000));

            //stores the latest fps in the array
            fpsStore[(int) statsCount % FPS_HISTORY_NR] = actualFps;

            //increase the number of times statistics was calculated
            statsCount++;

            // Unfilled slots hold 0, so dividing by statsCount early on gives the true mean: 50,
            // 60 and 40 average 50.
            double totalFps = 0.0;
            //sum up the stored fps values
            for (int i = 0; i < FPS_HISTORY_NR; i++)
            {
                totalFps += fpsStore[i];
            }

            //obtain the average
            if (statsCount < FPS_HISTORY_NR)
            {
                //in case of the first 10 triggers
                averageFps = totalFps / statsCount;
            }
            else
            {
                averageFps = totalFps / FPS_HISTORY_NR;
            }
            //reset the frame count for the next stat period
            frameCountPerStatCycle = 0;

            statusIntervalTimer = System.currentTimeMillis();
            lastStatusStore = statusIntervalTimer;

            //Log average FPS
            Log.d(TAG, "Average FPS:" + df.format(averageFps));
        }
    }


    private void initTimingElements()
    {
        // initialise timing elements
        fpsStore = new double[FPS_HISTORY_NR];
        for (int i = 0; i < FPS_HISTORY_NR; i++) {
            fpsStore[i] = 0.0;
        }
        Log.d(TAG + ".initTimingElements()",
                "Timing elements for stats initialised");
    }
}
