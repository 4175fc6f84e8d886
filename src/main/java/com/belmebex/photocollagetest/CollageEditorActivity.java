/*
 * Runs the collage editing screen. It builds a square CollageView from the layout index and
 * collage type in the intent, and lays a sticker view, an overlay image and a frame image over it.
 * From there the user can resize parts, set a background colour or pattern, add stickers and
 * styled text, pick frames and overlays, and filter single parts. The home button row and the
 * slide-in panels share one int, currentState: onAdapterClick sets it when a panel opens, and the
 * Done click reads it to choose which panel to slide away. Text styling goes from the tool tabs
 * through one AdapterFontsColorsAlign, whose adapter type tells the sliders and the click callback
 * which TextSticker property to write. Next renders the collage with AsyncSaveBitmap, possibly
 * after an interstitial, and opens ShareActivity with the saved path; Back asks through
 * DialogExit, then frees bitmaps and finishes.
 */
package com.belmebex.photocollagetest;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.belmebex.photocollagetest.adapters.AdapterFontsColorsAlign;
import com.belmebex.photocollagetest.adapters.CollageEditorAdapter;
import com.belmebex.photocollagetest.collage.CollageView;
import com.belmebex.photocollagetest.dialogs.DialogEditText;
import com.belmebex.photocollagetest.dialogs.DialogExit;
import com.belmebex.photocollagetest.helper.AsyncApplyFilter;
import com.belmebex.photocollagetest.helper.AsyncSaveBitmap;
import com.belmebex.photocollagetest.helper.ColorSeekBar;
import com.belmebex.photocollagetest.helper.StaticValues;
import com.belmebex.photocollagetest.helper.ThaliaAdManager;
import com.belmebex.photocollagetest.interfaces.AdapterClickInterface;
import com.belmebex.photocollagetest.interfaces.AdapterFontColorsAlignClickListener;
import com.belmebex.photocollagetest.interfaces.AsyncApplyFilterFinished;
import com.belmebex.photocollagetest.interfaces.AsyncSaveBitmapFinished;
import com.belmebex.photocollagetest.interfaces.CollagePartPressListener;
import com.belmebex.photocollagetest.interfaces.DialogEditTextClickListener;
import com.belmebex.photocollagetest.interfaces.DialogExitClickInterface;
import com.belmebex.photocollagetest.sticker.DrawableSticker;
import com.belmebex.photocollagetest.sticker.Sticker;
import com.belmebex.photocollagetest.sticker.StickerView;
import com.belmebex.photocollagetest.sticker.TextSticker;

/**
 * Implements the callback interfaces of the collage view, the adapters, the dialogs, the sticker
 * view, the background tasks and the ad manager. Each of these is handed this activity as its
 * listener in the code below, so every result and event arrives through one of these methods.
 */
public class CollageEditorActivity extends Activity implements CollagePartPressListener, AdapterClickInterface, View.OnClickListener, AdapterFontColorsAlignClickListener, DialogEditTextClickListener, StickerView.OnStickerOperationListener, DialogExitClickInterface, AsyncSaveBitmapFinished, AsyncApplyFilterFinished, ThaliaAdManager.OnInterstitialClosed, ThaliaAdManager.BannerListenerInterface {
    /**
     * Tells which panel is open. It starts on the home row and is set by onAdapterClick or by a
     * double tap on text. The Done click reads it to choose which panel to slide away, then resets
     * it to the home row.
     */
    int currentState = StaticValues.CURRENT_STATE_HOME_BUTTONS;
    /**
     * Screen size in pixels and the collage side length, all set in onCreate. COLLAGE_WIDTH also
     * sizes the pattern, frame and overlay bitmaps, so they cover the same square as the collage.
     */
    private int SCREEN_WIDTH, SCREEN_HEIGHT, COLLAGE_WIDTH;
    CollageView collageView;
    CollageEditorAdapter mCollageEditorAdapter;
    AdapterFontsColorsAlign mAdapterFontsColorsAlign;
    RecyclerView mRecyclerViewHomeButtons;
    RelativeLayout mRelativeLayoutBG;
    RelativeLayout relativeClickDetect;
    View textEditor;
    RecyclerView recyclerView;
    Group groupOpacity;
    RelativeLayout relativeColorSliderHolder;
    Group groupOutline;
    ConstraintLayout constrainRoot;
    SeekBar seekBarOpacity, seekBarOutlineSize;
    ImageView imgOpacity;
    /**
     * All four are measured once, in the global layout callback of onCreate. seekBarHeight is one
     * slider row and recyclerHeight is the text tool list. animationHeight is the colour slider
     * panel's height and also serves as the slide distance for the home row and the text editor.
     * animationHeightFrameEditor is the frame editor's own slide distance.
     */
    int seekBarHeight, recyclerHeight, animationHeight, animationHeightFrameEditor;
    ImageView imageOverlay, imageFrame;
    GridLayoutManager managerGrid;
    LinearLayoutManager managerLinear;
    RelativeLayout BannerHolder;
    AdView Banner;
    View frameEditorHolder;
    /**
     * Overlay shown by a long press on a collage part and hidden by the next touch on
     * relativeClickDetect. It is made clickable so its taps are consumed and don't reach the views
     * below.
     */
    View mDialog;
    /**
     * Last toast shown by a text tool tab, kept so the next one can cancel it rather than queue
     * behind it.
     */
    Toast mToast;
    // Closes this activity when the destroy broadcast arrives.
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
    /**
     * True when the pending interstitial was started by Next, false for Back; interstitialClosed
     * reads it to choose between saving and closing.
     */
    boolean next = false;
    private StickerView stickerView;
    /**
     * Index of the collage part last reported by onTouch; the filters apply to this part.
     */
    private int currentPart = 0;
    /** The part whose bitmap the last filter run started from. */
    private int filterPart = 0;
    /**
     * Blocks repeated taps on Next. It is cleared when a save or interstitial starts and set again
     * only in onSaveBitmapFinish, so a second tap during a save does nothing.
     */
    private boolean buttonEnableClick = true;
    /**
     * Set by the exit dialog's OK button. While it is false, onBackPressed only shows the dialog.
     */
    private boolean exit = false;

    @Override
    protected void onDestroy() {
        // The banner is checked for null here and in onPause, onResume and bannerLoaded before it
        // is used.
        if (Banner != null) {
            Banner.destroy();
        }
        super.onDestroy();
        // Unregister since the activity is about to be closed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    @Override
    protected void onPause() {
        // Pauses and resumes the banner along with the activity's own lifecycle.
        if (Banner != null) {
            Banner.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Banner != null) {
            Banner.resume();
        }
    }

    @Override
    public void bannerLoaded(boolean loaded) {
        // Only a banner that loaded is shown. removeAllViews detaches whatever the holder contains
        // first, because Android throws when a view that already has a parent is added. A repeated
        // load therefore still attaches the banner only once.
        if (loaded && BannerHolder != null && Banner != null) {
            BannerHolder.removeAllViews();
            BannerHolder.addView(Banner);
            BannerHolder.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collage_editor);
        // +-------------------------------------+
        // +  Register to receive messages.       +
        // +-------------------------------------+
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mMessageReceiver, new IntentFilter(StaticValues.SEND_DESTROY_BROADCAST));

        // Defaults to 0 when the extra is missing. Type 1 hides the frame editor group below, and
        // the type is also passed to AddCollageParts together with the layout index.
        int collageType = getIntent().getIntExtra("collageType", 0);
        BannerHolder = findViewById(R.id.BannerHolder);
        // The banner is created here but reaches the screen only when bannerLoaded reports
        // success.
        Banner = ThaliaAdManager.getInstance().createBanner(this, this);
        mDialog = findViewById(R.id.dialog);
        // The part dialog starts hidden; onLongPress shows it.
        mDialog.setVisibility(View.GONE);
        mDialog.setClickable(true);
        frameEditorHolder = findViewById(R.id.frameEditorHolder);
        if (collageType == 1) {
            findViewById(R.id.groupFrameEditor).setVisibility(View.GONE);
        }
        textEditor = findViewById(R.id.textEditor);
        mRelativeLayoutBG = findViewById(R.id.relativeBG);
        imageOverlay = findViewById(R.id.imageOverlay);
        imageFrame = findViewById(R.id.imageFrame);
        relativeColorSliderHolder = findViewById(R.id.relativeColorSliderHolder);
        relativeClickDetect = findViewById(R.id.relativeClickDetect);

        DisplayMetrics metrics = new DisplayMetrics();
        // Full display metrics in pixels. The collage is sized from the width alone so it stays
        // square.
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        SCREEN_WIDTH = metrics.widthPixels;
        SCREEN_HEIGHT = metrics.heightPixels;
        COLLAGE_WIDTH = (int) (metrics.widthPixels * 0.9499f);
        // The collage view reports part touches and long presses back to this activity through
        // onTouch and onLongPress.
        collageView = new CollageView(this, this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(COLLAGE_WIDTH, COLLAGE_WIDTH);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // From here on, COLLAGE_WIDTH holds 95% of the screen width. AddCollageParts and the later
        // pattern, frame and overlay bitmaps all use this value.
        COLLAGE_WIDTH = (int) (metrics.widthPixels * 0.95f);
        mRelativeLayoutBG.addView(collageView, layoutParams);
        // If building the parts fails, a toast is shown and finish is called. finish only
        // schedules the close, so the rest of onCreate still runs.
        try {
            collageView.AddCollageParts(COLLAGE_WIDTH, getIntent().getIntExtra("index", 0), collageType);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Something went wrong!", Toast.LENGTH_SHORT).show();
            finish();
        }

        mRecyclerViewHomeButtons = findViewById(R.id.recyclerHomeButtons);
        // The home row starts with the home buttons adapter. Panels that list items swap a new
        // adapter into this same RecyclerView, and Done or a double tap on text puts the home
        // adapter back.
        mCollageEditorAdapter = new CollageEditorAdapter(this, this, StaticValues.ADAPTER_TYPE_HOME_BUTTONS, null);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        mRecyclerViewHomeButtons.setLayoutManager(mLayoutManager);
        mRecyclerViewHomeButtons.setAdapter(mCollageEditorAdapter);

        stickerView = findViewById(R.id.sticker_view);
        // Sticker selection changes, double taps and the other sticker events come back to this
        // activity.
        stickerView.setOnStickerOperationListener(this);

        findViewById(R.id.imgNext).setOnClickListener(this);
        findViewById(R.id.imgBack).setOnClickListener(this);
        findViewById(R.id.imgDone).setOnClickListener(this);
        findViewById(R.id.constrainRotateClick).setOnClickListener(this);
        findViewById(R.id.constrainFlipClick).setOnClickListener(this);

        recyclerView = findViewById(R.id.recyclerTextEditor);
        groupOpacity = findViewById(R.id.groupOpacity);
        groupOutline = findViewById(R.id.groupOutline);
        imgOpacity  = findViewById(R.id.imgOpacity);
        constrainRoot = findViewById(R.id.constrainRoot);
        // The font and align lists use the vertical linear manager, and the colour palettes use
        // the six-column grid. Both managers are kept here so each tab can swap them on the one
        // RecyclerView.
        managerLinear = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        managerGrid = new GridLayoutManager(this, 6);
        // One adapter instance serves every text tab and starts in type 0. Each tab switches its
        // type instead of creating a new adapter.
        mAdapterFontsColorsAlign = new AdapterFontsColorsAlign(0, this, this);
        recyclerView.setAdapter(mAdapterFontsColorsAlign);
        findViewById(R.id.imgTextEdit).setOnClickListener(this);
        findViewById(R.id.imgTextFont).setOnClickListener(this);
        findViewById(R.id.imgTextColor).setOnClickListener(this);
        findViewById(R.id.imgTextOutline).setOnClickListener(this);
        findViewById(R.id.imgTextShadow).setOnClickListener(this);
        findViewById(R.id.imgTextAlign).setOnClickListener(this);
        // Runs once, after the first layout. A GONE view takes part in no layout and reports zero
        // height, so every height is read while the panels are still laid out, and the text tools
        // are hidden only afterwards.
        relativeColorSliderHolder.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first. Otherwise every later layout pass would push
                // back down any panel the user had opened.
                relativeColorSliderHolder.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                animationHeight = relativeColorSliderHolder.getMeasuredHeight();
                animationHeightFrameEditor = frameEditorHolder.getMeasuredHeight();
                // Each panel is pushed down by its own height so it sits just out of view. The
                // open animations bring it back to translation 0, and Done moves it down again by
                // the same amount.
                frameEditorHolder.setTranslationY(animationHeightFrameEditor);
                relativeColorSliderHolder.setTranslationY(animationHeight);
                textEditor.setTranslationY(animationHeight);
                seekBarHeight = imgOpacity.getMeasuredHeight();
                // The slider row and list heights are stored for the tab height arithmetic in
                // onClick.
                recyclerHeight = recyclerView.getMeasuredHeight();
                // The text tools are hidden only now, after measuring. HandleAddTextButton makes
                // the editor visible again when it opens.
                textEditor.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                groupOpacity.setVisibility(View.GONE);
                groupOutline.setVisibility(View.GONE);
            }
        });
        // Any touch in this area hides the part dialog. Returning false leaves the event
        // unconsumed, so the views below still receive it.
        relativeClickDetect.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (mDialog.getVisibility() == View.VISIBLE) {
                    mDialog.setVisibility(View.GONE);
                }
                // The check runs 250 ms after the touch rather than at once. The text list and its
                // slider rows close only if no sticker is selected by then, so tapping a text
                // sticker keeps the current tab open.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (recyclerView.getVisibility() == View.VISIBLE && stickerView.getHandlingSticker() == null) {
                            recyclerView.setVisibility(View.GONE);
                            groupOpacity.setVisibility(View.GONE);
                            groupOutline.setVisibility(View.GONE);
                        }
                    }
                }, 250);
                return false;
            }
        });

        ((ColorSeekBar) findViewById(R.id.colorSlider)).setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {

            @Override
            public void onColorChangeListener(int colorBarPosition, int alphaBarPosition, int color) {

                // The picked colour replaces whatever background the picture holder had, including
                // a pattern set from the patterns panel.
                findViewById(R.id.relativePictureHolder).setBackgroundColor(color);
            }
        });

        SeekBar ShrinkAllPhotos = findViewById(R.id.seekBarShrinkAll);
        // Progress runs from 0 to 30 and maps to a collage size of 100% down to 85%. For example,
        // progress 10 gives 100 - 10 / 2 = 95.
        ShrinkAllPhotos.setMax(30);
        ShrinkAllPhotos.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float percent = 100f - (seekBar.getProgress() / 2f);
                collageView.ChangeSize(percent);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        SeekBar ShrinkPartsPhotos = findViewById(R.id.seekBarShrinkParts);
        // Same mapping, applied to the size of each part inside the collage: progress 30 gives 100
        // - 15 = 85.
        ShrinkPartsPhotos.setMax(30);
        ShrinkPartsPhotos.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float ShrinkPartsPhoto = (seekBar.getProgress() / 2f);
                collageView.ChangePartsSize(100f - ShrinkPartsPhoto);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        SeekBar CornerRadius = findViewById(R.id.seekBarCornerRadius);
        // The radius is passed as the raw progress, from 0 to 50.
        CornerRadius.setMax(50);
        CornerRadius.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                collageView.ChangePartsRadius(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekBarOpacity = findViewById(R.id.seekBarOpacity);
        // 100 maps to an alpha of 255 through percentToAlpha, so the slider starts at fully
        // opaque.
        seekBarOpacity.setProgress(100);
        seekBarOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // One opacity slider serves three tabs. The adapter type picks the target: 1 text
                // colour, 2 outline, 3 shadow. In font or align mode (0, 4) it changes nothing.
                // Only the user's moves write: the tabs set the slider from the sticker, and the
                // percent round trip would lower the alpha each time.
                if (fromUser && stickerView.getHandlingSticker() != null && stickerView.getHandlingSticker() instanceof TextSticker) {
                    if (mAdapterFontsColorsAlign.getAdapterType() == 1) {
                        ((TextSticker) stickerView.getHandlingSticker()).setAlpha(percentToAlpha(seekBar.getProgress()));
                    } else if (mAdapterFontsColorsAlign.getAdapterType() == 2) {
                        ((TextSticker) stickerView.getHandlingSticker()).setOutlineAlpha(percentToAlpha(seekBar.getProgress()));
                    } else if (mAdapterFontsColorsAlign.getAdapterType() == 3) {
                        ((TextSticker) stickerView.getHandlingSticker()).setShadowAlpha(percentToAlpha(seekBar.getProgress()));
                    }
                    stickerView.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        seekBarOutlineSize = findViewById(R.id.seekBarOutlineSize);
        // Outline width and shadow offset share this slider at five steps per unit; with integer
        // division, progress 12 gives 2. There is no fromUser check here. When a tab sets the
        // progress to value * 5, the write-back divides to the same value, so the sticker is left
        // unchanged as long as the adapter type was switched first.
        seekBarOutlineSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (stickerView.getHandlingSticker() != null && stickerView.getHandlingSticker() instanceof TextSticker) {
                    // Type 2 edits the outline width and type 3 the shadow offset. The other tabs
                    // hide this slider's row, and a change made while they are active writes
                    // nothing.
                    if (mAdapterFontsColorsAlign.getAdapterType() == 2) {
                        ((TextSticker) stickerView.getHandlingSticker()).setOutlineWidth(seekBar.getProgress() / 5);
                    } else if (mAdapterFontsColorsAlign.getAdapterType() == 3) {
                        ((TextSticker) stickerView.getHandlingSticker()).setShadowOffset(seekBar.getProgress() / 5);
                    }
                    stickerView.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    /**
     * A long press only opens the part dialog; the position is not used here.
     */
    @Override
    public void onLongPress(View view, int position) {
        mDialog.setVisibility(View.VISIBLE);
    }

    /**
     * Called with the pressed part's index, and acts only when the part changes. If the filters
     * panel is open and the adapter reports its earlier work finished, the filter thumbnails are
     * rebuilt from the new part's bitmap. Otherwise they keep showing the previous part.
     */
    @Override
    public void onTouch(View view, int position) {
        if (currentPart != position) {
            currentPart = position;
            if (currentState == StaticValues.CURRENT_STATE_FILTERS && mCollageEditorAdapter.isAsyncFinished())
                mCollageEditorAdapter.changeFilterBitmap(collageView.getCurrentSelectedBitmap());
        }
    }

    @Override
    public void onAdapterClick(int type, int position) {
        // Any adapter click first deselects the current sticker. Home button clicks open a panel
        // and record its state at once, but the panel itself is swapped in only when the slide
        // animation ends. Item clicks from an open panel apply that item.
        DeselectSticker();
        switch (type) {
            case StaticValues.ADAPTER_TYPE_HOME_BUTTONS:
                switch (position) {
                    // Home row positions 0 to 7 map, in order, to size, background colour,
                    // patterns, stickers, text, frames, overlays and filters.
                    case 0:
                        HandleChangeSizeButton();
                        currentState = StaticValues.CURRENT_STATE_CHANGE_SIZE;
                        break;
                    case 1:
                        HandleChangeBackgroundColor();
                        currentState = StaticValues.CURRENT_STATE_BG_COLOR;
                        break;
                    case 2:
                        HandlePatternStickerOverlayFiltersFrames(StaticValues.ADAPTER_TYPE_PATTERNS);
                        currentState = StaticValues.CURRENT_STATE_PATTERNS;
                        break;
                    case 3:
                        HandlePatternStickerOverlayFiltersFrames(StaticValues.ADAPTER_TYPE_STICKERS);
                        currentState = StaticValues.CURRENT_STATE_STICKERS;
                        break;
                    case 4:
                        HandleAddTextButton();
                        currentState = StaticValues.CURRENT_STATE_TEXT;
                        break;
                    case 5:
                        HandlePatternStickerOverlayFiltersFrames(StaticValues.ADAPTER_TYPE_FRAMES);
                        currentState = StaticValues.CURRENT_STATE_FRAMES;
                        break;
                    case 6:
                        HandlePatternStickerOverlayFiltersFrames(StaticValues.ADAPTER_TYPE_OVERLAYS);
                        currentState = StaticValues.CURRENT_STATE_OVERLAYS;
                        break;
                    case 7:
                        HandlePatternStickerOverlayFiltersFrames(StaticValues.ADAPTER_TYPE_FILTERS);
                        currentState = StaticValues.CURRENT_STATE_FILTERS;
                        break;
                }
                break;
            case StaticValues.ADAPTER_TYPE_PATTERNS:
                // Tiles the drawable named pattern_<position> across a COLLAGE_WIDTH square and
                // makes the result the picture holder's background. The bitmap is kept in
                // canvasBitmap so onBackPressed and interstitialClosed can recycle it.
                canvasBitmap = Bitmap.createBitmap(COLLAGE_WIDTH, COLLAGE_WIDTH,
                        Bitmap.Config.ARGB_8888);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

                BitmapShader bitmapShader = new BitmapShader(
                        BitmapFactory.decodeResource(getResources(),
                                getResources().getIdentifier(
                                        "pattern_" + position, "drawable",
                                        getPackageName())), Shader.TileMode.REPEAT,
                        Shader.TileMode.REPEAT);
                paint.setShader(bitmapShader);
                Canvas canvas = new Canvas(canvasBitmap);
                canvas.drawRect(0, 0, COLLAGE_WIDTH, COLLAGE_WIDTH, paint);
                findViewById(R.id.relativePictureHolder).setBackground(new BitmapDrawable(getResources(), canvasBitmap));
                break;
            case StaticValues.ADAPTER_TYPE_FRAMES:
                // Position 0 is the empty entry and clears the frame. Any other position loads the
                // drawable frame<position>, which has no underscore unlike the pattern, overlay
                // and sticker names, scaled to the collage square.
                if (position == 0) {
                    imageFrame.setImageBitmap(null);
                } else {
                    imageFrame.setImageBitmap(
                            Bitmap.createScaledBitmap(
                                    BitmapFactory
                                            .decodeResource(
                                                    getResources(),
                                                    getResources()
                                                            .getIdentifier(
                                                                    "frame"
                                                                            + position,
                                                                    "drawable",
                                                                    getPackageName())),
                                    COLLAGE_WIDTH, COLLAGE_WIDTH, true));
                }
                break;
            case StaticValues.ADAPTER_TYPE_OVERLAYS:
                // Position 0 clears the overlay. Any other position loads overlay_<position>,
                // scaled to the collage square.
                if (position == 0) {
                    imageOverlay.setImageBitmap(null);
                } else {
                    imageOverlay.setImageBitmap(Bitmap.createScaledBitmap(
                            BitmapFactory.decodeResource(
                                    getResources(),
                                    getResources().getIdentifier(
                                            "overlay_" + position, "drawable",
                                            getPackageName())), COLLAGE_WIDTH,
                            COLLAGE_WIDTH, true));
                }
                break;
            case StaticValues.ADAPTER_TYPE_FILTERS:
                // The part is recorded before the task starts. onApplyFilterFinished then writes
                // the result back to the part the filter ran on, even if the user selects another
                // part in the meantime.
                filterPart = currentPart;
                new AsyncApplyFilter(collageView.getCurrentSelectedBitmap(),
                        position, this, this).execute();
                break;
            case StaticValues.ADAPTER_TYPE_STICKERS:
                // Decodes sticker_<position>, wraps it as a drawable sticker and places it at the
                // centre of the sticker view.
                Bitmap sticker = BitmapFactory.decodeResource(getResources(),
                        getResources().getIdentifier("sticker_" + position,
                                "drawable", getPackageName()));
                DrawableSticker drawableSticker = new DrawableSticker(
                        new BitmapDrawable(getResources(), sticker));
                stickerView.addSticker(drawableSticker, Sticker.Position.CENTER);
                break;
        }
    }

    /**
     * Slides the home row out. In the end callback it locks collage part and sticker touches,
     * changes the toolbar to show only Done, makes the text editor visible and slides it up. The
     * touches stay locked until the Done click enables them again.
     */
    private void HandleAddTextButton() {
        mRecyclerViewHomeButtons.animate().translationY(animationHeight)
                .setDuration(250)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        collageView.setCollagePartsTouchAllowed(false);

                        stickerView.setStickerTouchEnabled(false);

                        findViewById(R.id.imgBack).setVisibility(View.GONE);
                        findViewById(R.id.imgNext).setVisibility(View.GONE);
                        findViewById(R.id.imgDone).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.txtTittle))
                                .setText(getString(R.string.text_editor));
                        textEditor.setVisibility(View.VISIBLE);
                        textEditor.animate().translationY(0).setDuration(250)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(
                                            Animator animation) {
                                        super.onAnimationEnd(animation);

                                    }
                                });
                    }
                });
    }

    /**
     * Slides the home row out, then shows only Done with the background colour title and slides
     * the colour slider panel up to translation 0.
     */
    private void HandleChangeBackgroundColor() {
        mRecyclerViewHomeButtons.animate().translationY(animationHeight)
                .setDuration(250)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        findViewById(R.id.imgBack).setVisibility(View.GONE);
                        findViewById(R.id.imgNext).setVisibility(View.GONE);
                        findViewById(R.id.imgDone).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.txtTittle))
                                .setText(getString(R.string.background_color));
                        relativeColorSliderHolder.animate().translationY(0)
                                .setDuration(250)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(
                                            Animator animation) {
                                        super.onAnimationEnd(animation);

                                    }
                                });
                    }
                });
    }

    /**
     * Reuses the home row as an item list. It slides out, receives a new adapter of the given type
     * and a title for that type, then slides back in. The filters adapter is built with the
     * selected part's bitmap for its previews, and the others get null. The sticker panel also
     * locks collage part touches and text sticker touches until Done enables them again.
     */
    private void HandlePatternStickerOverlayFiltersFrames(final int Type) {
        mRecyclerViewHomeButtons.animate().translationY(animationHeight)
                .setDuration(250)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        findViewById(R.id.imgBack).setVisibility(View.GONE);
                        findViewById(R.id.imgNext).setVisibility(View.GONE);
                        findViewById(R.id.imgDone).setVisibility(View.VISIBLE);

                        if (Type == StaticValues.ADAPTER_TYPE_FILTERS) {
                            Bitmap CurrentSelectedBitmap = collageView
                                    .getCurrentSelectedBitmap();
                            mCollageEditorAdapter = new CollageEditorAdapter(
                                    CollageEditorActivity.this,
                                    CollageEditorActivity.this, Type,
                                    CurrentSelectedBitmap);
                        } else {
                            mCollageEditorAdapter = new CollageEditorAdapter(
                                    CollageEditorActivity.this,
                                    CollageEditorActivity.this, Type, null);
                        }

                        mRecyclerViewHomeButtons
                                .setAdapter(mCollageEditorAdapter);

                        switch (Type) {
                            case StaticValues.ADAPTER_TYPE_PATTERNS:
                                ((TextView) findViewById(R.id.txtTittle))
                                        .setText(getString(R.string.background_pattern));
                                break;
                            case StaticValues.ADAPTER_TYPE_FRAMES:
                                ((TextView) findViewById(R.id.txtTittle))
                                        .setText(getString(R.string.collage_frame));
                                break;
                            case StaticValues.ADAPTER_TYPE_OVERLAYS:
                                ((TextView) findViewById(R.id.txtTittle))
                                        .setText(getString(R.string.collage_overlay));
                                break;
                            case StaticValues.ADAPTER_TYPE_FILTERS:
                                ((TextView) findViewById(R.id.txtTittle))
                                        .setText(getString(R.string.set_filters));
                                break;
                            case StaticValues.ADAPTER_TYPE_STICKERS:
                                ((TextView) findViewById(R.id.txtTittle))
                                        .setText(getString(R.string.add_sticker));
                                collageView.setCollagePartsTouchAllowed(false);
                                stickerView.setTextStickerTouchEnabled(false);
                                break;
                        }
                        mRecyclerViewHomeButtons.animate().translationY(0)
                                .setDuration(250)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(
                                            Animator animation) {
                                        super.onAnimationEnd(animation);

                                    }
                                });
                    }
                });
    }
    /**
     * Slides the home row out, then shows only Done with the frame editor title and slides the
     * frame editor holder up to translation 0.
     */
    private void HandleChangeSizeButton() {
        mRecyclerViewHomeButtons.animate().translationY(animationHeight).setDuration(250).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                findViewById(R.id.imgBack).setVisibility(View.GONE);
                findViewById(R.id.imgNext).setVisibility(View.GONE);
                findViewById(R.id.imgDone).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.txtTittle)).setText(getString(R.string.frame_editor));
                frameEditorHolder.animate().translationY(0).setDuration(250).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                });
            }
        });

    }

    /**
     * Clears the highlight behind all six text tool buttons. onClick calls this first for every
     * click, so at most the tab just tapped ends up highlighted, and a tab that shows the no-text
     * toast leaves none.
     */
    private void DeselectAll() {
        findViewById(R.id.imgTextEditSelect).setBackgroundResource(0);
        findViewById(R.id.imgTextFontSelect).setBackgroundResource(0);
        findViewById(R.id.imgTextColorSelect).setBackgroundResource(0);
        findViewById(R.id.imgTextOutlineSelect).setBackgroundResource(0);
        findViewById(R.id.imgTextShadowSelect).setBackgroundResource(0);
        findViewById(R.id.imgTextAlignSelect).setBackgroundResource(0);
    }

    // Deselects the current sticker by simulating a touch outside the view.
    private void DeselectSticker() {
        if (stickerView.getHandlingSticker() != null) {
            stickerView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_DOWN, -500, -500, 0));
        }
    }

    @Override
    public void onClick(View v) {
        DeselectAll();

        switch (v.getId()) {
            case R.id.imgBack:
                // Back goes through the same exit dialog as the system back button. next is
                // cleared so that a later interstitial close is handled as Back.
                next = false;
                onBackPressed();
                break;
            case R.id.imgNext:
                // Marks the interstitial as started by Next. If showInterstitial returns false,
                // meaning no ad is shown, the collage is saved at once; otherwise
                // interstitialClosed starts the same save when the ad closes.
                next = true;
                stickerView.removeHandlingSticker();
                if (buttonEnableClick) {
                    buttonEnableClick = false;
                    if (!ThaliaAdManager.getInstance().showInterstitial(getResources().getInteger(R.integer.Back), this)) {
                        // The save receives the drawn collage parts, the background holder,
                        // sticker, overlay and frame views, and a base name. Its result path
                        // arrives in onSaveBitmapFinish.
                        new AsyncSaveBitmap(this,
                                collageView.DrawCollageParts(),
                                findViewById(R.id.relativePictureHolder),
                                findViewById(R.id.sticker_view),
                                findViewById(R.id.imageOverlay),
                                findViewById(R.id.imageFrame), "shareImage", this)
                                .execute();
                    }
                }
                break;
            case R.id.constrainRotateClick:
                // Rotate and flip are forwarded to CollageView as they are; this activity keeps no
                // state for them.
                collageView.RotateBitmap();
                break;
            case R.id.constrainFlipClick:
                collageView.FlipBitmap();
                break;
            case R.id.imgDone:
                // Each branch reverses its panel: the panel slides out, Back and Next return, the
                // title is cleared and the home row slides back in. The list panels also restore
                // the home buttons adapter, since they replaced it when they opened.
                if (currentState == StaticValues.CURRENT_STATE_PATTERNS || currentState == StaticValues.CURRENT_STATE_STICKERS || currentState == StaticValues.CURRENT_STATE_FRAMES || currentState == StaticValues.CURRENT_STATE_OVERLAYS || currentState == StaticValues.CURRENT_STATE_FILTERS) {
                    mRecyclerViewHomeButtons.animate()
                            .translationY(animationHeight).setDuration(250)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    findViewById(R.id.imgBack).setVisibility(
                                            View.VISIBLE);
                                    findViewById(R.id.imgNext).setVisibility(
                                            View.VISIBLE);
                                    findViewById(R.id.imgDone).setVisibility(
                                            View.GONE);
                                    ((TextView) findViewById(R.id.txtTittle))
                                            .setText("");
                                    mCollageEditorAdapter = new CollageEditorAdapter(
                                            CollageEditorActivity.this,
                                            CollageEditorActivity.this, StaticValues.ADAPTER_TYPE_HOME_BUTTONS,
                                            null);
                                    mRecyclerViewHomeButtons
                                            .setAdapter(mCollageEditorAdapter);
                                    mRecyclerViewHomeButtons.animate()
                                            .translationY(0).setDuration(250)
                                            .setListener(
                                                    new AnimatorListenerAdapter() {
                                                        @Override
                                                        public void onAnimationEnd(
                                                                Animator animation) {
                                                            super.onAnimationEnd(animation);
                                                        }
                                                    });
                                }
                            });
                } else if (currentState == StaticValues.CURRENT_STATE_BG_COLOR) {
                    relativeColorSliderHolder.animate()
                            .translationY(animationHeight).setDuration(250)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    findViewById(R.id.imgBack).setVisibility(
                                            View.VISIBLE);
                                    findViewById(R.id.imgNext).setVisibility(
                                            View.VISIBLE);
                                    findViewById(R.id.imgDone).setVisibility(
                                            View.GONE);
                                    ((TextView) findViewById(R.id.txtTittle))
                                            .setText("");
                                    mRecyclerViewHomeButtons.animate()
                                            .translationY(0).setDuration(250)
                                            .setListener(
                                                    new AnimatorListenerAdapter() {
                                                        @Override
                                                        public void onAnimationEnd(
                                                                Animator animation) {
                                                            super.onAnimationEnd(animation);
                                                        }
                                                    });
                                }
                            });
                } else if (currentState == StaticValues.CURRENT_STATE_CHANGE_SIZE) {
                    // The frame editor slides back by its own measured height, not by the
                    // animationHeight the other panels use.
                    frameEditorHolder.animate().translationY(animationHeightFrameEditor).setDuration(250).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            findViewById(R.id.imgBack).setVisibility(View.VISIBLE);
                            findViewById(R.id.imgNext).setVisibility(View.VISIBLE);
                            findViewById(R.id.imgDone).setVisibility(View.GONE);
                            ((TextView) findViewById(R.id.txtTittle)).setText("");
                            mRecyclerViewHomeButtons.animate().translationY(0).setDuration(250).setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                }
                            });
                        }
                    });
                } else if (currentState == StaticValues.CURRENT_STATE_TEXT) {
                    // The text lists and slider rows are hidden immediately, not in the end
                    // callback, and the editor itself becomes GONE once its slide-out ends.
                    recyclerView.setVisibility(View.GONE);
                    groupOpacity.setVisibility(View.GONE);
                    groupOutline.setVisibility(View.GONE);
                    textEditor.animate().translationY(animationHeight)
                            .setDuration(250)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    findViewById(R.id.imgBack).setVisibility(
                                            View.VISIBLE);
                                    findViewById(R.id.imgNext).setVisibility(
                                            View.VISIBLE);
                                    findViewById(R.id.imgDone).setVisibility(
                                            View.GONE);
                                    ((TextView) findViewById(R.id.txtTittle))
                                            .setText("");
                                    textEditor.setVisibility(View.GONE);
                                    mRecyclerViewHomeButtons.animate()
                                            .translationY(0).setDuration(250)
                                            .setListener(
                                                    new AnimatorListenerAdapter() {
                                                        @Override
                                                        public void onAnimationEnd(
                                                                Animator animation) {
                                                            super.onAnimationEnd(animation);
                                                        }
                                                    });
                                }
                            });
                }
                // These steps run right away, not after the animations. The state returns to the
                // home row, and the touch locks set by the text and sticker panels are all lifted,
                // whichever panel was open.
                currentState = StaticValues.CURRENT_STATE_HOME_BUTTONS;
                collageView.setCollagePartsTouchAllowed(true);
                stickerView.setStickerTouchEnabled(true);
                stickerView.setTextStickerTouchEnabled(true);
                DeselectSticker();
                break;
            case R.id.imgTextEdit:
                // The edit tab closes the list and slider rows and opens the text dialog. The
                // dialog is prefilled with the selected text sticker's text, or is empty when none
                // is selected, and its result comes back through onDialogEditTextClick.
                recyclerView.setVisibility(View.GONE);
                groupOpacity.setVisibility(View.GONE);
                groupOutline.setVisibility(View.GONE);
                findViewById(R.id.imgTextEditSelect).setBackgroundResource(
                        R.drawable.text_btn_selected);
                if (stickerView.getHandlingSticker() != null
                        && stickerView.getHandlingSticker() instanceof TextSticker) {
                    new DialogEditText(
                            CollageEditorActivity.this,
                            ((TextSticker) stickerView.getCurrentSticker())
                                    .getText(), this).show();
                } else {
                    new DialogEditText(CollageEditorActivity.this, "", this).show();
                }
                break;
            case R.id.imgTextFont:
                if (stickerView.getHandlingSticker() != null
                        && stickerView.getHandlingSticker() instanceof TextSticker) {
                    findViewById(R.id.imgTextFontSelect).setBackgroundResource(
                            R.drawable.text_btn_selected);
                    // The adapter type is set before the selection and the list, so the adapter
                    // and the slider listeners see the font tab.
                    mAdapterFontsColorsAlign.setAdapterType(0);
                    mAdapterFontsColorsAlign
                            .setSelectedFont(((TextSticker) stickerView
                                    .getHandlingSticker()).getTypefacePosition());
                    recyclerView.setLayoutManager(managerLinear);
                    recyclerView.setAdapter(mAdapterFontsColorsAlign);
                    recyclerView
                            .smoothScrollToPosition(mAdapterFontsColorsAlign
                                    .getSelectedPosition());
                    // The font tab shows neither slider row, so the list takes their space:
                    // recyclerHeight + 2 * seekBarHeight. For example, with recyclerHeight 300 and
                    // seekBarHeight 60 this is 420, against 360 for colour and 300 for outline and
                    // shadow.
                    recyclerView.getLayoutParams().height = recyclerHeight
                            + seekBarHeight * 2;
                    recyclerView.setVisibility(View.VISIBLE);
                    groupOpacity.setVisibility(View.GONE);
                    groupOutline.setVisibility(View.GONE);
                } else {
                    // No text sticker is selected. The previous toast is cancelled, so repeated
                    // taps replace the message instead of queuing it.
                    if (mToast != null) {
                        mToast.cancel();
                    }
                    mToast = Toast.makeText(this,
                            getString(R.string.add_or_select_text_to_edit), Toast.LENGTH_SHORT);
                    mToast.show();
                }
                break;
            case R.id.imgTextColor:
                if (stickerView.getHandlingSticker() != null
                        && stickerView.getHandlingSticker() instanceof TextSticker) {
                    findViewById(R.id.imgTextColorSelect)
                            .setBackgroundResource(R.drawable.text_btn_selected);
                    mAdapterFontsColorsAlign.setAdapterType(1);
                    mAdapterFontsColorsAlign.setSelectedColor(((TextSticker) stickerView
                            .getHandlingSticker()).getColorPosition());
                    recyclerView.setLayoutManager(managerGrid);
                    recyclerView.setAdapter(mAdapterFontsColorsAlign);
                    recyclerView.smoothScrollToPosition(mAdapterFontsColorsAlign.getSelectedPosition());
                    // The colour tab shows only the opacity row, so the list gets one extra row's
                    // height.
                    recyclerView.getLayoutParams().height = recyclerHeight + seekBarHeight;
                    recyclerView.setVisibility(View.VISIBLE);
                    groupOpacity.setVisibility(View.VISIBLE);
                    groupOutline.setVisibility(View.GONE);
                    findViewById(R.id.imgOpacity).setBackgroundResource(R.drawable.icon_opacity);
                    // Called after the type has switched to 1 and not marked fromUser, so the
                    // opacity listener only moves the thumb and writes no alpha back.
                    seekBarOpacity
                            .setProgress(alphaToPercent(((TextSticker) stickerView
                                    .getHandlingSticker()).getAlpha()));
                } else {
                    if (mToast != null) {
                        mToast.cancel();
                    }
                    mToast = Toast.makeText(this,
                            getString(R.string.add_or_select_text_to_edit),
                            Toast.LENGTH_SHORT);
                    mToast.show();
                }
                break;
            case R.id.imgTextOutline:
                if (stickerView.getHandlingSticker() != null
                        && stickerView.getHandlingSticker() instanceof TextSticker) {
                    findViewById(R.id.imgTextOutlineSelect)
                            .setBackgroundResource(R.drawable.text_btn_selected);
                    // Type 2 is set before the sliders move, so the outline size listener writes
                    // back to the outline width rather than to a previous tab's target.
                    mAdapterFontsColorsAlign.setAdapterType(2);
                    mAdapterFontsColorsAlign
                            .setSelectedColorOutline(((TextSticker) stickerView.getHandlingSticker()).getOutlineColorPosition());
                    recyclerView.setLayoutManager(managerGrid);
                    recyclerView.setAdapter(mAdapterFontsColorsAlign);
                    recyclerView.smoothScrollToPosition(mAdapterFontsColorsAlign.getSelectedPosition());
                    // Both slider rows are shown, so the list keeps its measured height.
                    recyclerView.getLayoutParams().height = recyclerHeight;
                    recyclerView.setVisibility(View.VISIBLE);
                    groupOpacity.setVisibility(View.VISIBLE);
                    groupOutline.setVisibility(View.VISIBLE);
                    findViewById(R.id.imgOpacity).setBackgroundResource(R.drawable.icon_opacity);
                    seekBarOpacity.setProgress(alphaToPercent(((TextSticker) stickerView
                            .getHandlingSticker()).getOutlineAlpha()));
                    // For example, a width of 3 is shown as progress 15, and the listener's
                    // division by 5 gives 3 again.
                    seekBarOutlineSize.setProgress(((TextSticker) stickerView
                            .getHandlingSticker()).getOutlineWidth() * 5);
                } else {
                    if (mToast != null) {
                        mToast.cancel();
                    }
                    mToast = Toast.makeText(this,
                            getString(R.string.add_or_select_text_to_edit),
                            Toast.LENGTH_SHORT);
                    mToast.show();
                }
                break;
            case R.id.imgTextShadow:
                if (stickerView.getHandlingSticker() != null
                        && stickerView.getHandlingSticker() instanceof TextSticker) {
                    findViewById(R.id.imgTextShadowSelect)
                            .setBackgroundResource(R.drawable.text_btn_selected);
                    // The shadow tab shares both sliders with the outline tab: the size slider
                    // holds the offset and the opacity slider holds the shadow alpha.
                    mAdapterFontsColorsAlign.setAdapterType(3);
                    mAdapterFontsColorsAlign
                            .setSelectedColorShadow(((TextSticker) stickerView.getHandlingSticker()).getShadowColorPosition());
                    recyclerView.setLayoutManager(managerGrid);
                    recyclerView.setAdapter(mAdapterFontsColorsAlign);
                    recyclerView.smoothScrollToPosition(mAdapterFontsColorsAlign.getSelectedPosition());
                    recyclerView.getLayoutParams().height = recyclerHeight;
                    recyclerView.setVisibility(View.VISIBLE);
                    groupOpacity.setVisibility(View.VISIBLE);
                    groupOutline.setVisibility(View.VISIBLE);
                    findViewById(R.id.imgOpacity).setBackgroundResource(R.drawable.icon_opacity);
                    seekBarOutlineSize.setProgress(((TextSticker) stickerView
                            .getHandlingSticker()).getShadowOffset() * 5);
                    seekBarOpacity.setProgress(alphaToPercent(((TextSticker) stickerView
                            .getHandlingSticker()).getShadowAlpha()));
                } else {
                    if (mToast != null) {
                        mToast.cancel();
                    }
                    mToast = Toast.makeText(this,
                            getString(R.string.add_or_select_text_to_edit),
                            Toast.LENGTH_SHORT);
                    mToast.show();
                }
                break;
            case R.id.imgTextAlign:
                if (stickerView.getHandlingSticker() != null
                        && stickerView.getHandlingSticker() instanceof TextSticker) {
                    // The align tab sets up the same way as the font tab, with the same list
                    // height arithmetic, and highlights its button last; DeselectAll has already
                    // cleared the other buttons.
                    mAdapterFontsColorsAlign.setAdapterType(4);
                    mAdapterFontsColorsAlign.setSelectedAlign(((TextSticker) stickerView.getHandlingSticker()).getAlignPosition());
                    recyclerView.setLayoutManager(managerLinear);
                    recyclerView.setAdapter(mAdapterFontsColorsAlign);
                    recyclerView.smoothScrollToPosition(mAdapterFontsColorsAlign.getSelectedPosition());
                    recyclerView.getLayoutParams().height = recyclerHeight + seekBarHeight * 2;
                    recyclerView.setVisibility(View.VISIBLE);
                    groupOpacity.setVisibility(View.GONE);
                    groupOutline.setVisibility(View.GONE);
                    findViewById(R.id.imgTextAlignSelect)
                            .setBackgroundResource(R.drawable.text_btn_selected);
                } else {
                    if (mToast != null) {
                        mToast.cancel();
                    }
                    mToast = Toast.makeText(this,
                            getString(R.string.add_or_select_text_to_edit),
                            Toast.LENGTH_SHORT);
                    mToast.show();
                }
                break;
        }
    }

    /**
     * type is the adapter type that was open: 0 font, 1 text colour, 2 outline colour, 3 shadow
     * colour, 4 align. Clicks are ignored unless a text sticker is selected.
     */
    @Override
    public void AdapterFontColorAlignClick(int type, int position, String fileName) {
        if (stickerView.getHandlingSticker() != null
                && stickerView.getHandlingSticker() instanceof TextSticker) {
            // Each case writes one property and redraws. Font and alignment change the text's
            // layout, so they also call resizeText.
            switch (type) {
                case 0:
                    ((TextSticker) stickerView.getHandlingSticker())
                            .setTypeface(
                                    Typeface.createFromAsset(getAssets(),
                                            fileName), position).resizeText();
                    stickerView.invalidate();
                    break;
                // Colours come from the resources named color_<position>. The position is stored
                // on the sticker so the tab can reselect it later through getColorPosition.
                case 1:
                    ((TextSticker) stickerView.getHandlingSticker()).setTextColor(
                            getResources().getColor(
                                    getResources()
                                            .getIdentifier("color_" + position,
                                                    "color",
                                                    getPackageName())), position);
                    stickerView.invalidate();
                    break;
                case 2:
                    ((TextSticker) stickerView.getHandlingSticker())
                            .setOutlineColor(
                                    getResources()
                                            .getColor(
                                                    getResources()
                                                            .getIdentifier(
                                                                    "color_"
                                                                            + position,
                                                                    "color",
                                                                    getPackageName())),
                                    position);
                    stickerView.invalidate();
                    break;
                case 3:
                    ((TextSticker) stickerView.getHandlingSticker())
                            .setShadowColor(
                                    getResources()
                                            .getColor(
                                                    getResources()
                                                            .getIdentifier(
                                                                    "color_"
                                                                            + position,
                                                                    "color",
                                                                    getPackageName())),
                                    position);
                    stickerView.invalidate();
                    break;
                case 4:
                    // Positions 0 and 1 map to normal and centre alignment. Any other position
                    // maps to opposite, stored as index 2.
                    if (position == 0) {
                        ((TextSticker) stickerView.getHandlingSticker())
                                .setTextAlign(Layout.Alignment.ALIGN_NORMAL, 0)
                                .resizeText();
                    } else if (position == 1) {
                        ((TextSticker) stickerView.getHandlingSticker())
                                .setTextAlign(Layout.Alignment.ALIGN_CENTER, 1)
                                .resizeText();
                    } else {
                        ((TextSticker) stickerView.getHandlingSticker())
                                .setTextAlign(Layout.Alignment.ALIGN_OPPOSITE,
                                        2).resizeText();
                    }
                    stickerView.invalidate();
                    break;
            }

        }
    }

    @Override
    public void onHandlingStickerChanged() {

        // Runs 250 ms after the selected sticker changes. It resyncs the tab of the adapter's
        // current type, even while the list is hidden: the stored selection scrolls into view and
        // the sliders move to the new sticker's values. Nothing happens if the selection is not a
        // text sticker.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mAdapterFontsColorsAlign != null) {
                    if (stickerView.getHandlingSticker() != null && stickerView.getHandlingSticker() instanceof TextSticker) {
                        switch (mAdapterFontsColorsAlign.getAdapterType()) {
                            case 0:
                                mAdapterFontsColorsAlign.setSelectedFont(((TextSticker) stickerView.getHandlingSticker()).getTypefacePosition());
                                recyclerView.smoothScrollToPosition(mAdapterFontsColorsAlign.getSelectedPosition());
                                break;
                            case 1:
                                mAdapterFontsColorsAlign.setSelectedColor(((TextSticker) stickerView.getHandlingSticker()).getColorPosition());
                                recyclerView.smoothScrollToPosition(mAdapterFontsColorsAlign.getSelectedPosition());
                                seekBarOpacity.setProgress(alphaToPercent(((TextSticker) stickerView.getHandlingSticker()).getAlpha()));
                                break;
                            case 2:
                                mAdapterFontsColorsAlign.setSelectedColorOutline(((TextSticker) stickerView.getHandlingSticker()).getOutlineColorPosition());
                                recyclerView.smoothScrollToPosition(mAdapterFontsColorsAlign.getSelectedPosition());
                                seekBarOpacity.setProgress(alphaToPercent(((TextSticker) stickerView.getHandlingSticker()).getOutlineAlpha()));
                                seekBarOutlineSize.setProgress(((TextSticker) stickerView.getHandlingSticker()).getOutlineWidth() * 5);
                                break;
                            case 3:
                                mAdapterFontsColorsAlign.setSelectedColorShadow(((TextSticker) stickerView.getHandlingSticker()).getShadowColorPosition());
                                recyclerView.smoothScrollToPosition(mAdapterFontsColorsAlign.getSelectedPosition());
                                seekBarOutlineSize.setProgress(((TextSticker) stickerView.getHandlingSticker()).getShadowOffset() * 5);
                                seekBarOpacity.setProgress(alphaToPercent(((TextSticker) stickerView.getHandlingSticker()).getShadowAlpha()));
                                break;
                            case 4:
                                mAdapterFontsColorsAlign.setSelectedAlign(((TextSticker) stickerView.getHandlingSticker()).getAlignPosition());
                                recyclerView.smoothScrollToPosition(mAdapterFontsColorsAlign.getSelectedPosition());
                                break;
                        }
                    }
                }
            }
        }, 250);
    }

    @Override
    public void onStickerAdded(Sticker sticker) {

    }

    @Override
    public void onStickerClicked(Sticker sticker) {

    }

    @Override
    public void onStickerDeleted(Sticker sticker) {

    }

    @Override
    public void onStickerDragFinished(Sticker sticker) {

    }

    @Override
    public void onStickerDoubleTapped(Sticker sticker) {
        // A double tap on a text sticker opens the text editor, unless it is already visible. This
        // avoids running the open animation again. Another open panel is put away first, so that
        // Done in the text editor brings back the home row alone.
        if (sticker instanceof TextSticker) {
            if (textEditor.getVisibility() == View.GONE) {
                // Any other panel is parked instantly, with no animation, before the text editor
                // opens.
                frameEditorHolder.setTranslationY(animationHeightFrameEditor);
                relativeColorSliderHolder.setTranslationY(animationHeight);
                if (currentState != StaticValues.CURRENT_STATE_HOME_BUTTONS) {
                    mCollageEditorAdapter = new CollageEditorAdapter(this, this, StaticValues.ADAPTER_TYPE_HOME_BUTTONS, null);
                    mRecyclerViewHomeButtons.setAdapter(mCollageEditorAdapter);
                }
                HandleAddTextButton();
                // currentState is set so that Done reverses the text editor.
                currentState = StaticValues.CURRENT_STATE_TEXT;
            }
        }
    }

    @Override
    public void onStickerZoomFinished(Sticker sticker) {

    }

    @Override
    public void onStickerFlipped(Sticker sticker) {

    }

    @Override
    public void onStickerTouchedDown(Sticker sticker) {

    }

    @Override
    public void onStickerScaleHeightFinished(Sticker sticker) {

    }

    @Override
    public void onStickerScaleWidthFinished(Sticker sticker) {

    }

    @Override
    public void onAdapterLongClick(int type, int position) {

    }

    @Override
    public void onSaveBitmapFinish(String shareImagePath) {
        // Opens the share screen with the saved image's path and lets Next be pressed again.
        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra(StaticValues.SHARE_IMAGE_PATH, shareImagePath);
        startActivity(intent);
        buttonEnableClick = true;
    }

    @Override
    public void onApplyFilterFinished(Bitmap filteredBitmap) {
        collageView
                .setFilterToCollagePart(filterPart, filteredBitmap);
    }

    /**
     * Integer arithmetic truncates. For example, 50 gives 127 and 100 gives 255.
     */
    private int percentToAlpha(int percent) {
        return (percent * 255) / 100;
    }

    /**
     * Also truncates: 127 gives 49, so 50% reads back as 49%.
     */
    private int alphaToPercent(int alpha) {
        return (alpha * 100) / 255;
    }

    @Override
    public void onBackPressed() {
        next = false;
        // The first back shows the exit dialog. Once OK has set exit, an interstitial is offered.
        // If none is shown, the adapter's bitmaps, the background, the pattern bitmap and the
        // overlay and frame images are released and the activity finishes; otherwise
        // interstitialClosed does this when the ad closes.
        if (!exit) {
            new DialogExit(this, this).show();
        } else {
            if (!ThaliaAdManager.getInstance().showInterstitial(getResources().getInteger(R.integer.Back), this)) {
                // Cleanup errors are printed and ignored, so the activity still finishes.
                try {
                    mCollageEditorAdapter.DestroyBitmaps();
                    findViewById(R.id.relativePictureHolder).setBackgroundResource(0);
                    if (canvasBitmap != null) {
                        canvasBitmap.recycle();
                    }
                    imageOverlay.setImageResource(0);
                    imageFrame.setImageResource(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                System.gc();
                finish();
            }
        }
    }

    @Override
    public void onDialogExitClick(int id) {
        // Cancel clears exit, so the next back shows the dialog again. OK sets exit and calls
        // onBackPressed again, which now goes on to close.
        switch (id) {
            case R.id.btnExitCancel:
                exit = false;
                break;
            case R.id.btnExitOK:
                exit = true;
                onBackPressed();
                break;
        }
    }

    @Override
    public void onDialogEditTextClick(String text) {
        // Empty text is ignored. If a text sticker is selected, its text is replaced and resized.
        // Otherwise a new centred sticker is added with a maximum text size of 40 and the
        // Autobahn.ttf asset font.
        if (text.length() > 0) {
            if (stickerView.getHandlingSticker() != null
                    && stickerView.getHandlingSticker() instanceof TextSticker) {
                ((TextSticker) stickerView.getHandlingSticker()).setText(text)
                        .resizeText();
            } else {
                TextSticker sticker = new TextSticker(getApplicationContext())
                        .setText(text).setMaxTextSize(40)
                        .setTypeface(Typeface.createFromAsset(getAssets(), "Autobahn.ttf"))
                        .setTextAlign(Layout.Alignment.ALIGN_CENTER).resizeText();
                stickerView.addSticker(sticker, Sticker.Position.CENTER);
            }

        }

    }
//    Interstitial for back or next

    Bitmap canvasBitmap;

    @Override
    public void interstitialClosed(int placementID) {
        // next tells which button led here. True saves the collage and moves on to sharing; false
        // runs the same cleanup as onBackPressed and closes.
        if (next) {
            Log.e("ThaliaAdManager", "Interstitial: Next");
            // Same save call as the path in onClick where no ad is shown. buttonEnableClick stays
            // false until onSaveBitmapFinish.
            new AsyncSaveBitmap(this, collageView.DrawCollageParts(),
                    findViewById(R.id.relativePictureHolder),
                    findViewById(R.id.sticker_view),
                    findViewById(R.id.imageOverlay),
                    findViewById(R.id.imageFrame), "shareImage", this)
                    .execute();
        } else {
            Log.e("ThaliaAdManager", "Interstitial: Back");
            try {
                mCollageEditorAdapter.DestroyBitmaps();
                findViewById(R.id.relativePictureHolder).setBackgroundResource(0);
                if (canvasBitmap != null) {
                    canvasBitmap.recycle();
                }
                imageOverlay.setImageResource(0);
                imageFrame.setImageResource(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            System.gc();
            finish();
        }

    }
}
