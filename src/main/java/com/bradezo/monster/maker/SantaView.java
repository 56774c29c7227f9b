/*
 * Composes a picture from image parts and text boxes, and lets the user select, drag, resize,
 * rotate, flip, restack, recolor and delete them. The items list holds every part in drawing
 * order. editingItem is the selected part, and touchedItem is the one the current gesture moves.
 * ACTION_DOWN goes through onPress, which hit-tests the selected part's body, toolbar icons and
 * resize handle before the other parts; ACTION_MOVE then drags or resizes. Each onDraw repaints
 * the whole scene into overlayBitmap, created in onSizeChanged, and copies it to the screen; reset
 * sets the toolbar positions that placement and hit-testing read.
 */
package com.bradezo.monster.maker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.bradezo.monster.maker.AnalyticsMainApp.PartType;

import java.util.ArrayList;

public class SantaView extends View {

    /**
     * Gesture state for touchedItem: none right after a press, drag once a move arrives, resize
     * after the corner handle is hit, and zoom while a second finger is down, in which case
     * ACTION_MOVE matches no branch and the item holds still.
     */
    public static enum TouchMode {drag, zoom,  resize, none}
    /**
     * Static, so the constructor's assignment is shared by every instance and by the static color
     * picker; release sets it to null, after which addItemFromResource returns without adding
     * anything.
     */
    public static Context appContext;
    /**
     * Color for new text items, updated by the color picker; it is static, so it is kept across
     * instances.
     */
    public static int selectionColor=Color.RED;
    /**
     * Top edge of the image toolbar row, one icon height above toolbarY; set in reset.
     */
    float toolbarTop;

    /**
     * Y of the line that parts must stay above; reset derives it from screen height minus ad and
     * scroll heights, and drawItems drops any item whose Y passes the same value.
     */
    public int toolbarY;
    int canvasWidth;
    public Typeface typeface;
    /**
     * For the text item being edited, this rectangle is the master copy of its bounds: touches
     * move and resize the rectangle, and drawItems copies it back into the item each frame. For
     * image items it is only refilled to draw the frame.
     */
    RectF selectionRect=new RectF();
    /**
     * Index 0 is painted first and the last entry ends up on top; onPress scans from the end so
     * the topmost item under the finger wins.
     */
    ArrayList<TextOverlay> items = new ArrayList<TextOverlay>();
    /**
     * The selected item; its frame, toolbar and handle are drawn only while it is enabled.
     */
    TextOverlay editingItem = null;
    Paint paint = new Paint();
    private float lastTouchX;
    private float lastTouchY;

    TouchMode touchMode = TouchMode.none;
    /**
     * Item grabbed by the current gesture; set on press, cleared on ACTION_UP or when a second
     * finger lifts.
     */
    TextOverlay touchedItem;

    int itemX;
    int itemY;
    /**
     * Finger position relative to the item's top-left corner at press time, so a dragged item
     * keeps that offset instead of jumping to the finger.
     */
    int dragOffsetX;
    int dragOffsetY;
    private static boolean pickerOpen;
    boolean initialized=false;
    /**
     * Time of ACTION_DOWN; an ACTION_UP within 500 ms of it counts as a tap.
     */
    long lastTapTime;

    private void drawToolbar(Canvas c) {
        drawButtonFrame(MainSanta.bodyButton, c, true, MainSanta.defaultColor);
    }

    /**
     * Outlines the image item's current bounds and draws the resize icon offset a quarter icon up
     * and left of the top-right corner: with iconSize 96 it starts at right-24, top-24. The five
     * tools then go in one row at toolbarTop, one icon wide each from x 0, in the slot order
     * hitSelectedHandles tests: rotate left, rotate right, bring to front, flip, trash.
     */
    private void drawSelectionFrame(Canvas c, TextOverlay item) {

        paint.setColor(Color.RED);
        paint.setStrokeWidth(3);
        paint.setAntiAlias(true);

        selectionRect.left = item.getX();
        selectionRect.top = item.getY();
        selectionRect.right = selectionRect.left + item.getWidth();
        selectionRect.bottom = selectionRect.top + item.getHeight();
        c.drawLine(selectionRect.left, selectionRect.top, selectionRect.right, selectionRect.top, paint);
        c.drawLine(selectionRect.left, selectionRect.bottom, selectionRect.right, selectionRect.bottom, paint);
        c.drawLine(selectionRect.left, selectionRect.top, selectionRect.left, selectionRect.bottom, paint);
        c.drawLine(selectionRect.right, selectionRect.top,  selectionRect.right, selectionRect.bottom, paint);

        c.drawBitmap(MainSanta.resizeBitmap, selectionRect.right - MainSanta.iconSize / 4, selectionRect.top - MainSanta.iconSize / 4, null);
        c.drawBitmap(MainSanta.rotateLeftBitmap, 0, toolbarTop, null);
        c.drawBitmap(MainSanta.rotateRightBitmap, MainSanta.iconSize + 0, toolbarTop, null);
        c.drawBitmap(MainSanta.bringToFrontBitmap, MainSanta.iconSize * 2 + 0, toolbarTop, null);
        c.drawBitmap(MainSanta.flipBitmap, MainSanta.iconSize * 3 + 0, toolbarTop, null);
        c.drawBitmap(MainSanta.trashBitmap, MainSanta.iconSize * 4 + 0, toolbarTop, null);

    }

    /**
     * Unlike drawSelectionFrame, this outlines selectionRect rather than the item, because during
     * a resize the rectangle changes first and drawItems copies it into the item only after this
     * frame is drawn. Its six tools sit at toolbarY minus one icon, in the order hitTextHandles
     * tests: color, larger, smaller, font, bring to front, trash.
     */
    private void drawTextFrame(Canvas c) {
        paint.setColor(Color.RED);
        paint.setStrokeWidth(3);

        c.drawLine(selectionRect.left, selectionRect.top, selectionRect.right, selectionRect.top, paint);
        c.drawLine(selectionRect.left, selectionRect.bottom, selectionRect.right, selectionRect.bottom, paint);
        c.drawLine(selectionRect.left, selectionRect.top, selectionRect.left, selectionRect.bottom, paint);
        c.drawLine(selectionRect.right, selectionRect.top, selectionRect.right, selectionRect.bottom, paint);
        c.drawBitmap(MainSanta.resizeBitmap, selectionRect.right - MainSanta.iconSize / 4, selectionRect.top - MainSanta.iconSize / 4, null);
        int y = toolbarY - MainSanta.iconSize;

        c.drawBitmap(MainSanta.colorBitmap, 0 , y, null);
        c.drawBitmap(MainSanta.plusBitmap, MainSanta.iconSize + 0, y, null);
        c.drawBitmap(MainSanta.minusBitmap, MainSanta.iconSize * 2 + 0, y, null);
        c.drawBitmap(MainSanta.fontBitmap, MainSanta.iconSize * 3 + 0, y, null);
        c.drawBitmap(MainSanta.bringToFrontBitmap, MainSanta.iconSize * 4 + 0, y, null);
        c.drawBitmap(MainSanta.trashBitmap, MainSanta.iconSize * 5 + 0, y, null);
    }


    /**
     * pickerOpen stops a second dialog from opening while one is shown, and either OK or cancel
     * clears it. The chosen color goes only into selectionColor; drawItems calls applyColor on the
     * enabled text item at the next repaint, which invalidating MainSanta.puzzleView requests.
     */
    private static void openColorPicker() {
        if(!pickerOpen) {
            pickerOpen=true;
            yuku.ambilwarna.AmbilWarnaDialog dialog = new yuku.ambilwarna.AmbilWarnaDialog(appContext, selectionColor, new yuku.ambilwarna.AmbilWarnaDialog.OnAmbilWarnaListener() {
                @Override
                public void onOk(yuku.ambilwarna.AmbilWarnaDialog dialog, int color) {
                    selectionColor = color;
                    MainSanta.puzzleView.invalidate();
                    pickerOpen=false;
                }

                @Override
                public void onCancel(yuku.ambilwarna.AmbilWarnaDialog dialog) {
                    pickerOpen=false;
                }
            });
            dialog.show();

        }
    }

    /**
     * Net text size change, in steps of 5, requested by the plus and minus tools and not yet
     * applied; drawItems hands it to the enabled text item and zeroes it, so two plus taps before
     * a repaint give +10.
     */
    private static int pendingTextSizeChange=0;
    // Returns 4 when the resize handle was hit, -1 when nothing was hit
    private int hitSelectedHandles(int x, int y){
        // The resize handle is tested first, as a box half an icon each way around the frame's
        // top-right corner. The toolbar slots follow; each test spans x from 0 to n icons, but
        // earlier branches already took the lower slots, so each covers one slot: with iconSize
        // 96, x 150 fails the first test and lands on rotate right. Tools act at once on press,
        // returning 5 for rotate, 3 for front or delete and 6 for flip.
        if (x>=selectionRect.right-MainSanta.iconSize/2 && x<=selectionRect.right+MainSanta.iconSize/2 && y>=selectionRect.top-MainSanta.iconSize/2 && y<selectionRect.top+MainSanta.iconSize/2){

            touchMode=TouchMode.resize;
            invalidate();
            return 4;
        }else if (x >= 0 && x < 0 + MainSanta.iconSize && y >= toolbarTop && y < toolbarTop + MainSanta.iconSize) {

            rotateSelected(false);
            invalidate();
            return 5;
        }else if (x >= 0 && x < 0 + MainSanta.iconSize* 2 && y >= toolbarTop && y < toolbarTop + MainSanta.iconSize) {
            rotateSelected(true);
            invalidate();
            return 5;
        }else if (x >= 0 && x < 0 + MainSanta.iconSize* 3 && y >= toolbarTop && y < toolbarTop + MainSanta.iconSize) {
            // Moving the item to the end of items paints it last, on top, and makes onPress find
            // it first.
            items.remove(editingItem);
            items.add(editingItem);
            invalidate();
            return 3;
        }else if (x >= 0 && x < 0 + MainSanta.iconSize* 4 && y >= toolbarTop && y < toolbarTop + MainSanta.iconSize) {
            flipSelected();
            invalidate();
            return 6;

        }else if (x >= 0 && x < 0 + MainSanta.iconSize* 5 && y >= toolbarTop && y < toolbarTop + MainSanta.iconSize) {
            // Deleting nulls editingItem; onPress checks it again afterwards before using it.
            items.remove(editingItem);
            editingItem.release();
            editingItem = null;

            invalidate();
            return 3;
        }
        return -1;
    }



    /**
     * Uses the same slot cascade as hitSelectedHandles, but six slots wide on the text row at
     * toolbarY minus one icon. The resize handle is tested last here, so a toolbar icon wins where
     * the two overlap. Color opens the picker and returns 1; plus and minus only adjust
     * pendingTextSizeChange and return 2 and 3, taking effect on the next repaint.
     */
    private int hitTextHandles(int x, int y) {

        int top=toolbarY-MainSanta.iconSize;
        if (x >= 0 && x < 0 + MainSanta.iconSize && y >= top && y < top + MainSanta.iconSize) {
            openColorPicker();
            return 1;
        } else if (x >= 0 && x < 0 + MainSanta.iconSize * 2 && y >= top && y < top + MainSanta.iconSize) {
            pendingTextSizeChange += 5;
            invalidate();
            return 2;
        }else if (x >= 0 && x < 0 + MainSanta.iconSize * 3 && y >= top && y < top + MainSanta.iconSize) {
            pendingTextSizeChange -= 5;
            invalidate();
            return 3;
        }else if (x >= 0 && x < 0 + MainSanta.iconSize * 4 && y >= top && y < top + MainSanta.iconSize) {
            // The font tool only records pendingAction 1 on MainSanta and repaints; nothing in
            // this view reacts to that value.
            MainSanta.pendingAction = 1;
            invalidate();
            return 3;
        }else if (x >= 0 && x < 0 + MainSanta.iconSize* 5 && y >= top && y < top + MainSanta.iconSize) {
            items.remove(editingItem);
            items.add(editingItem);
            invalidate();
            return 3;
        }else if (x >= 0 && x < 0 + MainSanta.iconSize* 6 && y >= top && y < top + MainSanta.iconSize) {
            items.remove(editingItem);
            editingItem.release();
            editingItem = null;
            invalidate();
            return 3;
        } else if (x>=selectionRect.right-MainSanta.iconSize/2 && x<=selectionRect.right+MainSanta.iconSize/2 && y>=selectionRect.top-MainSanta.iconSize/2 && y<selectionRect.top+MainSanta.iconSize/2){
            touchMode=TouchMode.resize;
            invalidate();
            return 4;
        }
        return -1;
    }


    /**
     * Straight-line distance between the first two pointers, so the event must carry at least two;
     * fingers at (0,0) and (30,40) give 50.
     */
    private float pinchDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Baseline for the resize branch of ACTION_MOVE, which moves edges by the difference from this
     * point and then updates it.
     */
    private void saveTouch(float x, float y)
    {
        this.lastTouchX = x;
        this.lastTouchY = y;
    }

    public SantaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The static appContext ends up holding the context of whichever instance was constructed
        // last.
        this.appContext = context;
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void reset() {
        try {
            // Runs only once MainSanta.bodyButton exists; clears all items and recomputes the
            // layout. With height 1920, ad 150 and scroll 200, toolbarY is 1570, and with iconSize
            // 96 toolbarTop is 1474. An OutOfMemoryError is swallowed after a gc.
            if(MainSanta.bodyButton!= null) {
                items.clear();
                editingItem = null;
                System.gc();

                int top = toolbarY=MainSanta.displayMetrics.heightPixels-MainSanta.adHeight-MainSanta.scrollHeight;

                canvasWidth=MainSanta.displayMetrics.widthPixels;

                toolbarTop = (top - MainSanta.iconSize);

                typeface = Typeface.DEFAULT;

            }
        }catch(OutOfMemoryError ooex){
            System.gc();
        }

    }
    /**
     * Frees the off-screen buffer and clears selectionRect and the shared context; drawing and
     * touch code dereference selectionRect, so the view must not be drawn or touched after this.
     */
    public void release(){

        bufferCanvas=null;
        selectionRect=null;
        if(overlayBitmap!=null){
            overlayBitmap.recycle();
            overlayBitmap=null;
        }
        appContext=null;

    }
    /**
     * Creates a part for AnalyticsMainApp.selectedPartType. Image types look the id up in that
     * type's resource-id list and decode it; the text type makes a prompt text box. An id at or
     * past the list size leaves b null and adds nothing. The new item becomes editingItem and the
     * previous one is deselected.
     */
    public void addItemFromResource(int id) {
        if (appContext == null){
            return;
        }
        Bitmap b = null;
        try
        {
            switch(AnalyticsMainApp.selectedPartType){
                case head:
                    if(id<AnalyticsMainApp.headIds.size()){
                        b=Bitmap.createBitmap(BitmapFactory.decodeResource(appContext.getResources(), AnalyticsMainApp.headIds.get(id).intValue()));
                    }
                    break;
                case body:
                    if(id<AnalyticsMainApp.bodyIds.size()){
                        b=Bitmap.createBitmap(BitmapFactory.decodeResource(appContext.getResources(), AnalyticsMainApp.bodyIds.get(id).intValue()));
                    }
                    break;
                case eyes:
                    if(id<AnalyticsMainApp.eyeIds.size()){
                        b=Bitmap.createBitmap(BitmapFactory.decodeResource(appContext.getResources(), AnalyticsMainApp.eyeIds.get(id).intValue()));
                    }
                    break;
                case hat:
                    if(id<AnalyticsMainApp.hatIds.size()){
                        b=Bitmap.createBitmap(BitmapFactory.decodeResource(appContext.getResources(), AnalyticsMainApp.hatIds.get(id).intValue()));
                    }
                    break;

                case lips:
                    if(id<AnalyticsMainApp.mouthIds.size()){
                        b=Bitmap.createBitmap(BitmapFactory.decodeResource(appContext.getResources(), AnalyticsMainApp.mouthIds.get(id).intValue()));
                    }
                    break;
                case hair:
                    if(id<AnalyticsMainApp.hairIds.size()){
                        b=Bitmap.createBitmap(BitmapFactory.decodeResource(appContext.getResources(), AnalyticsMainApp.hairIds.get(id).intValue()));
                    }
                    break;
                case msg:
                    if(id<AnalyticsMainApp.msgIds.size()){
                        b=Bitmap.createBitmap(BitmapFactory.decodeResource(appContext.getResources(), AnalyticsMainApp.msgIds.get(id).intValue()));
                    }
                    break;
                case other:
                    if(id<AnalyticsMainApp.otherIds.size()){
                        b=Bitmap.createBitmap(BitmapFactory.decodeResource(appContext.getResources(), AnalyticsMainApp.otherIds.get(id).intValue()));
                    }
                    break;
                case hand:
                    if(id<AnalyticsMainApp.handIds.size()){
                        b=Bitmap.createBitmap(BitmapFactory.decodeResource(appContext.getResources(), AnalyticsMainApp.handIds.get(id).intValue()));
                    }
                    break;
                case boroda:
                    if(id<AnalyticsMainApp.beardIds.size()){
                        b=Bitmap.createBitmap(BitmapFactory.decodeResource(appContext.getResources(), AnalyticsMainApp.beardIds.get(id).intValue()));
                    }
                    break;
                case leg:
                    if(id<AnalyticsMainApp.legIds.size()){
                        b=Bitmap.createBitmap(BitmapFactory.decodeResource(appContext.getResources(), AnalyticsMainApp.legIds.get(id).intValue()));
                    }
                    break;
                case nouse:
                    if(id<AnalyticsMainApp.nouseIds.size()){
                        b=Bitmap.createBitmap(BitmapFactory.decodeResource(appContext.getResources(), AnalyticsMainApp.nouseIds.get(id).intValue()));
                    }
                    break;
                case wing:
                    if(id<AnalyticsMainApp.wingIds.size()){
                        b=Bitmap.createBitmap(BitmapFactory.decodeResource(appContext.getResources(), AnalyticsMainApp.wingIds.get(id).intValue()));
                    }
                    break;
                // A text box starts as a fixed 200 by 100 box at (100,100), with selectionRect set
                // to the same bounds so drawItems keeps the two in step; b stays null, so the
                // scaling block below is skipped.
                case text:
                    paint.setAntiAlias(true);
                    paint.setColor(selectionColor);
                    selectionRect.left=100;
                    selectionRect.top=100;
                    selectionRect.right=300;
                    selectionRect.bottom=200;
                    touchMode=TouchMode.none;
                    Point p = new Point();
                    p.x = (int)selectionRect.left;
                    p.y = (int)selectionRect.top;
                    if(editingItem!=null) {
                        editingItem.setEnabled(false);
                    }
                    editingItem = new TextOverlay(Start.staticAppContext.getString(R.string.promt), p, AnalyticsMainApp.selectedPartType);
                    editingItem.setWidth((int) (selectionRect.right - selectionRect.left));
                    editingItem.setHeight((int) (selectionRect.bottom - selectionRect.top));
                    items.add(editingItem);
                    break;
            }


            if (b!= null)	{

                // Images wider than half the screen are scaled to half width keeping their aspect:
                // on a 1080-pixel screen an 800 by 600 part has ratio 1.333 and becomes 540 by
                // 405, and the unscaled bitmap is recycled.
                float imageRatio = (float)b.getWidth()/b.getHeight();
                int newWidth=MainSanta.displayMetrics.widthPixels/2;
                if(b.getWidth()>newWidth){

                    int newHeight=(int) (newWidth/imageRatio);
                    Bitmap scaled_bitmap= Bitmap.createScaledBitmap(b, newWidth, newHeight, true);

                    b.recycle();
                    b=scaled_bitmap;

                }

                Point p = new Point();
                // Centers the new part horizontally and halfway down to the toolbar, both nudged
                // by half an icon.
                p.x = canvasWidth/2-MainSanta.iconSize/2;
                p.y = (toolbarY/2-MainSanta.iconSize/2);
                if(editingItem!=null) {
                    editingItem.setEnabled(false);
                }
                editingItem = new TextOverlay(appContext, b, p, AnalyticsMainApp.selectedPartType);
                items.add(editingItem);
                invalidate();

            }

        }catch(OutOfMemoryError ooex){
            // Decoding a large part can run out of memory; the part is then not added.
            System.gc();
        }
    }

    private Canvas bufferCanvas;
    static Bitmap overlayBitmap;

    /**
     * Paints the scene into overlayBitmap through bufferCanvas: background color first, then each
     * item in list order, then the whole buffer onto c. bufferCanvas exists only after
     * onSizeChanged succeeded. The selection flag decides whether the enabled item's frame and
     * tools are drawn.
     */
    public void drawItems(Canvas c, boolean selection) {

        bufferCanvas.drawColor(MainSanta.currentColor);

        for (int i=0; i<items.size(); i++) {
            TextOverlay item = items.get(i);
            if(item.getY()>MainSanta.displayMetrics.heightPixels
                    -MainSanta.adHeight-MainSanta.scrollHeight){
                // Items dragged below the toolbar line are removed; stepping i back keeps the item
                // that shifts into this index from being skipped.
                items.remove(i);
                i--;
                continue;
            }
            if(item.getBitmap()!=null) {
                bufferCanvas.drawBitmap(item.getBitmap(), item.getX(), item.getY(), null);
                if (item.isEnabled()&&selection) {

                    drawSelectionFrame(bufferCanvas, item);
                }

            }else{
                try {
                    // For the text item being edited, the bounds in selectionRect, the picked
                    // color and any pending size change are pushed into the item before rendering;
                    // zeroing the pending change makes it apply once.
                    if (item.isEnabled()&&selection) {
                        drawTextFrame(bufferCanvas);
                        item.setWidth ((int) (selectionRect.right - selectionRect.left));
                        item.setHeight((int) (selectionRect.bottom - selectionRect.top));
                        item.setX((int)selectionRect.left);
                        item.setY((int)selectionRect.top);
                        item.applyColor();
                        item.changeTextSize(pendingTextSizeChange);
                        pendingTextSizeChange = 0;
                    }
                    // Text is rendered fresh each frame into a bitmap of the item's size, rotated
                    // about that bitmap's top-left corner and wrapped at the item's width. A
                    // NullPointerException is logged, and the item is left out of this frame.
                    Bitmap b = Bitmap.createBitmap(item.getWidth(), item.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(b);

                    canvas.rotate(item.getRotation());
                    Typeface tf = item.getTypeface();
                    TextPaint tp = item.getPaint();
                    tp.setTypeface(tf);

                    DynamicLayout sl =new DynamicLayout(item.getText().subSequence(0, item.getText().length()),tp,item.getWidth(),
                            Layout.Alignment.ALIGN_NORMAL, 1, 1, false);
                    sl.draw(canvas);

                    bufferCanvas.drawBitmap(b, item.getX(), item.getY(), null);
                }catch(NullPointerException e){
                    e.printStackTrace();

                }
            }

        }
        c.drawBitmap(overlayBitmap, 0, 0, null);
    }

    /**
     * Hit order is the selected item's body, then its toolbar and resize handle, then every item
     * from top to bottom. A body hit sets touchedItem and the drag offset. A resize-handle hit,
     * result 4, also sets touchedItem, so ACTION_MOVE resizes instead of dragging.
     */
    void onPress(int x, int y) {
        if (editingItem!= null && AnalyticsMainApp.selectedPartType==PartType.text)	{
            if (x>editingItem.getX() && x<editingItem.getX()+editingItem.getWidth() && y>editingItem.getY() && y<editingItem.getY()+editingItem.getHeight()) {
                touchedItem = editingItem;
                itemX = touchedItem.getX();
                itemY = touchedItem.getY();
                dragOffsetX = x - itemX;
                dragOffsetY = y - itemY;
                if(editingItem.getOwner()==PartType.text) {
                    selectionRect.left = editingItem.getX();
                    selectionRect.top = editingItem.getY();
                    selectionRect.right = selectionRect.left + editingItem.getWidth();
                    selectionRect.bottom = selectionRect.top + editingItem.getHeight();
                }
                editingItem.setEnabled(true);

                return;
            }
            // handle enabled editing item in toolbox
            int result = -1;

            // A deselected item's toolbar and handle are not drawn, so they take no taps.
            if (!editingItem.isEnabled()) {
                result = -1;
            } else if (editingItem.getOwner() == PartType.text) {
                result = hitTextHandles(x, y);
            } else {
                result = hitSelectedHandles(x, y);
            }

            if (result == 4) {
                touchedItem = editingItem;
                return;
            }
            // After the trash tool nulls editingItem this test fails, so the press continues into
            // the item scan below.
            if (editingItem != null && result != -1 && editingItem.isEnabled()) {
                return;
            }
        } else if (editingItem != null && editingItem.isEnabled()) {
            if (x>editingItem.getX() && x<editingItem.getX()+editingItem.getWidth() && y>editingItem.getY() && y<editingItem.getY()+editingItem.getHeight()) {
                touchedItem = editingItem;
                itemX = touchedItem.getX();
                itemY = touchedItem.getY();
                dragOffsetX = x - itemX;
                dragOffsetY = y - itemY;
                editingItem.setEnabled(true);
                return;
            }
            int result = hitSelectedHandles(x, y);
            if (result == 4) {
                touchedItem = editingItem;
                return;
            }
            if (result != -1) {
                return;
            }
        }
        // The first item containing the point becomes selected: the old selection is disabled, the
        // active part type switches to the item's owner and the loop stops. An enabled item the
        // point misses has its handles tested and is disabled if none was hit.
        for (int i = items.size() - 1; i >= 0; i--) {
            TextOverlay item = items.get(i);
            if (item != null) {
                // touching an item, not inside toolbar
                if (x > item.getX() && x < item.getX() + item.getWidth() && y > item.getY() && y < item.getY() + item.getHeight()) {
                    touchedItem = item;
                    itemX = touchedItem.getX();
                    itemY = touchedItem.getY();
                    dragOffsetX = x - itemX;
                    dragOffsetY = y - itemY;
                    if (editingItem != null) {
                        editingItem.setEnabled(false);
                    }
                    if(item.getOwner()==PartType.text) {
                        selectionRect.left = item.getX();
                        selectionRect.top = item.getY();
                        selectionRect.right = selectionRect.left + item.getWidth();
                        selectionRect.bottom = selectionRect.top + item.getHeight();
                        editingItem = item;

                    }
                    AnalyticsMainApp.selectedPartType = item.getOwner();
                    item.setEnabled(true);
                    editingItem = item;
                    break;

                } else {
                    if (item.isEnabled()) {
                        int result = -1;
                        if (item.getOwner() == PartType.text) {
                            result = hitTextHandles(x, y);
                        } else {
                            result = hitSelectedHandles(x, y);
                        }
                        if (result == 4) {
                            touchedItem = item;
                        }
                        if (result == -1) {
                            item.setEnabled(false);

                        }
                    }
                }
            }
        }
    }

    /**
     * Flips only the first enabled item in list order.
     */
    public void flipSelected() {
        for (int i=0; i<items.size(); i++) {
            TextOverlay item = items.get(i);
            if (item.isEnabled()) {
                item.flipHorizontal();
                break;
            }
        }
    }
    /**
     * Turns only the first enabled item in list order, by +10 degrees for right and -10 for left.
     */
    public void rotateSelected(boolean right) {
        for (int i=0; i<items.size(); i++) {
            TextOverlay item = items.get(i);
            if (item.isEnabled()) {
                if(right) {
                    item.rotate(10);
                }else{
                    item.rotate(-10);
                }
                break;
            }
        }
    }
    @Override
    protected void onDraw(Canvas canvas) {
        if(canvas!=null) {
            // Any exception while drawing triggers a gc and a repaint request, so the failed frame
            // is retried on the next pass.
            try {

                drawToolbar(canvas);
                drawItems(canvas, true);
            }catch(Exception ex){
                System.gc();

                invalidate();
            }
        }
    }
    void drawButtonFrame(Button button, Canvas canvas, boolean nameSet, int backInt) {
        RectF buttonRect = new RectF();
        buttonRect.top=button.getTop()+2;
        buttonRect.left=button.getLeft()+2;
        buttonRect.bottom = button.getTop()+button.getHeight()-2;
        buttonRect.right = button.getLeft()+button.getWidth()-2;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);

        // The buffer is created once, at the first reported size, and cleared to transparent;
        // later size changes keep it. If allocation runs out of memory, initialized stays false so
        // the next size change retries, and MainSanta.pendingAction is set to 2.
        if(!initialized) {
            try {System.gc();
                overlayBitmap=Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                bufferCanvas=new Canvas(overlayBitmap);
                Paint clearPaint=new Paint();
                clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                bufferCanvas.drawRect(0,0,w,h, clearPaint);
                initialized=true;
            } catch (OutOfMemoryError e) {
                MainSanta.pendingAction = 2;

            }

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        int x = (int) ev.getX();
        int y = (int) ev.getY();

        // DOWN runs onPress and saves the baseline. UP ends the gesture and, if it came within 500
        // ms of DOWN over an enabled text item, passes that item to Start.showRenameDialog. MOVE
        // drags or resizes touchedItem.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastTapTime = System.currentTimeMillis();
                onPress(x, y);
                saveTouch(x, y);
                break;

            case MotionEvent.ACTION_UP:
                if (touchedItem != null) {
                    if (System.currentTimeMillis() - lastTapTime <= 500) {
                        for (int i = 0; i < items.size(); i++) {
                            TextOverlay t = items.get(i);
                            if (t != null) {
                                if (x > t.getX() && x < t.getX() + t.getWidth() &&
                                        y > t.getY() && y < t.getY() + t.getHeight()) {
                                    if (t.isEnabled() && t.getOwner() == PartType.text) {
                                        Start.showRenameDialog(t);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    touchMode = TouchMode.none;
                    touchedItem = null;
                }

                break;

            case MotionEvent.ACTION_MOVE:
                if (touchedItem != null) {
                    // Dragging keeps the press offset: pressing at (150,120) on an item at
                    // (100,100) gives offset (50,20), and a move to (200,200) puts the item at
                    // (150,180). A text item's selectionRect follows, so drawItems does not snap
                    // it back.
                    if (touchMode == TouchMode.drag || touchMode == TouchMode.none) {
                        touchMode = TouchMode.drag;
                        touchedItem.setX(x - dragOffsetX);
                        touchedItem.setY(y - dragOffsetY);
                        if(touchedItem.getOwner() == PartType.text) {
                            selectionRect.left = (float) x - dragOffsetX;
                            selectionRect.top = (float) y - dragOffsetY;
                            selectionRect.right = selectionRect.left + touchedItem.getWidth();
                            selectionRect.bottom = selectionRect.top + touchedItem.getHeight();

                        }
                    } else if (touchMode == TouchMode.resize &&
                            touchedItem.getOwner() == PartType.text) {
                        // Moves the top and right edges by the finger's movement since the last
                        // event, keeping the bottom-left corner fixed and at least 30 pixels each
                        // way; the new width and height reach the item in drawItems.
                        selectionRect.top = selectionRect.top + (y - lastTouchY);
                        selectionRect.right = selectionRect.right + (x - lastTouchX);

                        if (selectionRect.bottom - selectionRect.top < 30) {
                            selectionRect.top = selectionRect.bottom - 30;
                        }
                        if (selectionRect.right - selectionRect.left < 30) {
                            selectionRect.right = selectionRect.left + 30;
                        }

                        lastTouchY = y;
                        lastTouchX = x;
                        touchedItem.setY((int) selectionRect.top);
                    }else if(touchMode==TouchMode.resize){
                        // For images, the rectangle is rebuilt from the item before the same top
                        // and right deltas apply; resize then receives the new height first and
                        // width second.
                        selectionRect.left=touchedItem.getX();
                        selectionRect.top=touchedItem.getY();
                        selectionRect.right = selectionRect.left + touchedItem.getWidth();
                        selectionRect.bottom = selectionRect.top + touchedItem.getHeight();

                        selectionRect.top = selectionRect.top + (y - lastTouchY);
                        selectionRect.right = selectionRect.right + (x - lastTouchX);
                        lastTouchY = y;
                        lastTouchX = x;
                        touchedItem.setY((int) selectionRect.top);

                        touchedItem.resize((int) (selectionRect.bottom - selectionRect.top), (int) (selectionRect.right - selectionRect.left));

                    }
                }

                break;
        }
        // Pointer events carry the pointer index in the upper bits
        switch (action & MotionEvent.ACTION_MASK) {
            // A second finger switches to zoom, which stops ACTION_MOVE from dragging or resizing.
            case MotionEvent.ACTION_POINTER_DOWN:

                if (touchedItem != null) {
                    touchMode = TouchMode.zoom;

                    float newDist = pinchDistance(ev);

                }

                break;
            // Lifting one of two fingers ends the gesture: image items get resizeWidth and
            // resizeHeight with their bitmap's current size, and touchedItem is cleared so later
            // moves do nothing. A NullPointerException here is ignored.
            case MotionEvent.ACTION_POINTER_UP:
                try {
                    if (touchedItem != null) {
                        touchMode = TouchMode.drag;

                        if (touchedItem.getOwner() != PartType.text) {
                            touchedItem.resizeWidth(touchedItem.getBitmap().getWidth());
                            touchedItem.resizeHeight(touchedItem.getBitmap().getHeight());
                        }
                        touchedItem = null;
                    }
                } catch (NullPointerException ex) {
                }
                break;
        }
        // Repaints after every event; returning true claims the gesture, so Android keeps
        // delivering its MOVE and UP events to this view.
        invalidate();
        return true;
    }


}
