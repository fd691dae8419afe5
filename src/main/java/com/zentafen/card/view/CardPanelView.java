/*
 * Keeps one card view for the whole deck and rebinds it as index moves. A data change resets index
 * to 0, and swipe advances it. showTop builds the card once, clears its drag and scroll, then lets
 * the adapter bind it. A mostly horizontal drag moves and tilts the card; a release past the
 * threshold swipes, otherwise the card springs back. showTop and swipe call the listener without a
 * null check, so setAdapter must come before any data.
 */
package com.zentafen.card.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zentafen.card.R;
import com.zentafen.card.adapter.template.CardAdapter;

/**
 * The deck: shows the adapter's cards one at a time; a drag past a quarter of its width to the
 * right likes the top card, to the left passes it.
 */
public class CardPanelView extends FrameLayout {
    /**
     * The smallest move, in pixels, that counts as a drag; it also decides when the like and nope
     * marks show.
     */
    private final int touchSlop;
    private CardAdapter adapter;
    private CardListener listener;
    private View cardView;
    /**
     * Position of the top card in the adapter; it equals getCount once the deck is used up.
     */
    private int index;
    private float downX, downY;

    public CardPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(CardAdapter adapter, CardListener listener) {
        this.adapter = adapter;
        this.listener = listener;
        // Each data change restarts from the first item. Only notifyDataSetChanged reaches
        // onChanged; notifyDataSetInvalidated does not.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                index = 0;
                showTop();
            }
        });
    }

    /**
     * The top card's data, or null when the deck is used up.
     */
    public Object getObject() {
        // Also null before an adapter is set.
        return adapter != null && index < adapter.getCount() ? adapter.getItem(index) : null;
    }

    /**
     * Likes or passes the top card, then shows the next one.
     */
    public void swipe(boolean like) {
        Object top = getObject();
        if (top == null) {
            // An empty or used-up deck ignores the buttons and the drags.
            return;
        }
        if (like) {
            listener.likeOperate(top);
        } else {
            listener.nopeOperate(top);
        }
        // The index moves only after the listener runs, so the listener gets the swiped card and
        // the next showTop shows the one after it.
        index++;
        showTop();
    }

    private void showTop() {
        // When no card is left, the old card view stays in place and showFinish lets the owner
        // decide what to show.
        if (getObject() == null) {
            listener.showFinish();
            return;
        }
        // The card is built only once, and onCreateCard adds its sections before it is added to
        // the panel. Later items reuse it.
        if (cardView == null) {
            cardView = LayoutInflater.from(getContext()).inflate(R.layout.match_card_item, this, false);
            listener.onCreateCard(cardView.findViewById(R.id.match_card_item_content_layout));
            addView(cardView);
        }
        // Clears the translation, rotation, marks and scroll left by the last card, so the next
        // user starts unmoved at the top.
        drag(0);
        cardView.findViewById(R.id.match_card_item_scroll_view).scrollTo(0, 0);
        adapter.getView(index, cardView, this);
        listener.showUserCard(getObject());
    }

    private void drag(float dx) {
        cardView.setTranslationX(dx);
        // The tilt in degrees grows with the drag: 200 px to the right gives 5 degrees.
        cardView.setRotation(dx / 40);
        cardView.findViewById(R.id.match_card_item_like_iv).setVisibility(dx > touchSlop ? VISIBLE : GONE);
        cardView.findViewById(R.id.match_card_item_nope_iv).setVisibility(dx < -touchSlop ? VISIBLE : GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            return false;
        }
        float dx = Math.abs(event.getX() - downX);
        // Takes the gesture only for a move past touchSlop that is wider than it is tall, so
        // vertical scrolls still reach the card's scroll view. With a slop of 16, a move 30 px
        // across and 10 down is taken.
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && dx > touchSlop && dx > Math.abs(event.getY() - downY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no card or no data, nothing is consumed.
        if (cardView == null || getObject() == null) {
            return false;
        }
        float dx = event.getX() - downX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                drag(dx);
                break;
            case MotionEvent.ACTION_UP:
                // The threshold is a quarter of the width. On a 1080 px panel, a release 300 px to
                // the right likes the card, while 200 px springs it back.
                if (Math.abs(dx) > getWidth() / 4f) {
                    swipe(dx > 0);
                } else {
                    drag(0);
                }
                break;
            // A cancel, such as a parent taking over the gesture, snaps the card back without a
            // choice.
            case MotionEvent.ACTION_CANCEL:
                drag(0);
                break;
        }
        return true;
    }

    /**
     * The deck's owner: builds each new card's sections and hears of likes, passes, the new top card
     * and the end of the deck.
     */
    public interface CardListener {
        void onCreateCard(ViewGroup contentLayout);

        void nopeOperate(Object dataObject);

        void likeOperate(Object dataObject);

        void showUserCard(Object dataObject);

        void showFinish();
    }
}
