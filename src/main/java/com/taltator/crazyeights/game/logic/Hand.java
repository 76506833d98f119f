/*
 * Keeps a player's cards as an ordered list and keeps their layout in step with it through the
 * hand arranger. Most list changes (adding, picking, swapping, sorting, scrolling) are followed by
 * an arrange call that animates or snaps each card to the slot for its index. Adding and swapping
 * cards also reset the automatic sort cycle. A reveal runs as a queued action, guarded so that it
 * cannot start twice at once.
 */
package com.taltator.crazyeights.game.logic;

import com.taltator.crazyeights.game.Quaternion;
import com.taltator.crazyeights.game.Renderable;
import com.taltator.crazyeights.game.Vec3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public final class Hand extends GameObject implements CardHolder {
    private static final int SORT_METHOD_DEFAULT = 0;
    private static final float ANIMATION_DURATION_DEFAULT = 1.5f;
    private static final float ANIMATION_DURATION_ON_PICK_CARD = 0.33f;

    /**
     * List order is display order; a card's index is its slot for the arranger.
     */
    public final LinkedList<Card> cards;
    public final CardArranger arranger;
    public final CardArranger arrangerOnTable;
    public final boolean isPlayer;
    /**
     * Next order for sortAuto: SORT_METHOD_DEFAULT means rank then suit, and 1 means suit then
     * rank.
     */
    private int sortMethod;
    /**
     * Set while a reveal action runs, so a second revealCards call is ignored.
     */
    private boolean isRevealingCards;

    private Hand(CardArranger arranger, CardArranger arrangerOnTable, boolean isPlayer) {
        cards = new LinkedList<>();

        this.arranger = arranger;
        this.arrangerOnTable = arrangerOnTable;
        this.isPlayer = isPlayer;
        this.isRevealingCards = false;
    }

    public static Hand makePlayer() {
        CardArranger arranger = new CardArrangerPlayerHand();
        CardArranger arrangerOnTable = CardArrangerHandOnTable.makeForPlayer();
        return new Hand(arranger, arrangerOnTable, true);
    }

    public static Hand makeAi(int aiNumber, int numberOfPlayers) {
        CardArranger arranger = new CardArrangerAiHand(aiNumber, numberOfPlayers);
        CardArranger arrangerOnTable = CardArrangerHandOnTable.makeForAi(aiNumber, numberOfPlayers);
        return new Hand(arranger, arrangerOnTable, false);
    }

    public void setCards(List<CardInfo> cardsInfo) {
        cards.clear();

        for (CardInfo cardInfo : cardsInfo) {
            Card card = new Card(cardInfo, this);
            card.makeRenderable(cardInfo.renderableJokerIndex);
            cards.add(card);
        }

        // Passes 0 as positionsAhead, whereas addCard and giveCard pass 1 while arranging the old
        // cards before appending the new one.
        arranger.arrangeWithoutAnimation(cards, 0);
        sortMethod = SORT_METHOD_DEFAULT;
    }

    public void addCard(Card card) {
        // The existing cards are arranged before the card is appended; the new card itself is not
        // moved here.
        arranger.arrange(cards, 1, ANIMATION_DURATION_DEFAULT);
        cards.add(card);
        card.setHolder(this);
        sortMethod = SORT_METHOD_DEFAULT;
    }

    public void giveCard(Card card) {
        Vec3 targetPosition = new Vec3();
        Quaternion targetRotation = new Quaternion();
        int index = cards.size();
        // The target is slot index size out of size + 1 cards, the last slot once the card is
        // appended; with 5 cards it targets slot 5 of 6.
        arranger.getPositionRotationCardIndex(index, index + 1, targetPosition, targetRotation);
        card.animate(targetPosition, targetRotation, 0.5f, 2f, 1f);
        arranger.arrange(cards, 1, ANIMATION_DURATION_DEFAULT);
        cards.add(card);
        card.setHolder(this);
        sortMethod = SORT_METHOD_DEFAULT;
    }

    public void giveCardWithoutAnimation(Card card) {
        // No arrange and no animation; the card keeps its current transform until something
        // arranges the hand.
        cards.add(card);
        card.setHolder(this);
        sortMethod = SORT_METHOD_DEFAULT;
    }

    /**
     * The card is animated to insertPosition out of cardCountAfter but is always appended to the
     * list, and no other card moves. insertPosition must equal the append index for list order and
     * slot to agree.
     */
    public void giveCardsInBulk(Card card, int insertPosition, int cardCountAfter) {
        Vec3 targetPosition = new Vec3();
        Quaternion targetRotation = new Quaternion();
        arranger.getPositionRotationCardIndex(insertPosition, cardCountAfter, targetPosition, targetRotation);
        card.animate(targetPosition, targetRotation, 0.5f, 2f, 1f);
        cards.add(card);
        card.setHolder(this);
        sortMethod = SORT_METHOD_DEFAULT;
    }

    public Card pickCard(int cardIndex) {
        // Only the upper bound is checked, so a negative index makes LinkedList.remove throw; an
        // index past the end returns null and leaves the layout unchanged.
        if (cards.size() > cardIndex) {
            Card card = cards.remove(cardIndex);
            arranger.arrange(cards, 0, ANIMATION_DURATION_ON_PICK_CARD);
            return card;
        }

        return null;
    }

    public Card pickCard(Card card) {
        // Uses List.remove(Object), so the card is matched by equals.
        boolean success = cards.remove(card);
        if (success) {
            arranger.arrange(cards, 0, ANIMATION_DURATION_ON_PICK_CARD);
            return card;
        } else {
            return null;
        }
    }

    public void removeCard(Card card) {
        // Rearranges even when the card was not in the hand.
        cards.remove(card);
        arranger.arrange(cards, 0, ANIMATION_DURATION_ON_PICK_CARD);
    }

    public boolean swapCardPrevious(Card card) {
        // Returns false for the first card or for one not in the hand; Grab rebases only on true.
        int index = cards.indexOf(card);
        if (index > 0) {
            cards.remove(index);
            cards.add(index - 1, card);
            arranger.arrange(cards, 0, ANIMATION_DURATION_ON_PICK_CARD);
            sortMethod = SORT_METHOD_DEFAULT;
            return true;
        } else {
            return false;
        }
    }

    public boolean swapCardNext(Card card) {
        int index = cards.indexOf(card);
        // index >= 0 rejects a card not in the hand, and the last card cannot move further.
        if (index >= 0 && index < cards.size() - 1) {
            cards.remove(index);
            cards.add(index + 1, card);
            arranger.arrange(cards, 0, ANIMATION_DURATION_ON_PICK_CARD);
            sortMethod = SORT_METHOD_DEFAULT;
            return true;
        } else {
            return false;
        }
    }

    public void setScroll(float scroll) {
        arranger.setScroll(scroll);
        // Scroll changes take effect at once, without animation.
        arranger.arrangeWithoutAnimation(cards, 0);
    }

    public boolean isMoveFinished() {
        // An empty hand counts as finished.
        boolean isFinished = true;

        for (Card card : cards) {
            isFinished &= !card.isAnimating();
            if (!isFinished) {
                break;
            }
        }

        return isFinished;
    }

    public void revealCards(final Runnable onFinishCallback) {
        // A call made during a reveal is ignored, and its callback never runs.
        if (isRevealingCards) {
            return;
        }

        isRevealingCards = true;
        // AI hands' cards bend up 2.2 on their way to the table; the player's cards stay flat.
        float bendUp = 2.2f;

        if (isPlayer) {
            bendUp = 0f;
        }

        ActionRevealCards actionRevealCards = new ActionRevealCards(this, 0.2f, 1, bendUp);
        // The action is queued and then the finish listener is attached; the listener clears the
        // guard before calling the optional callback.
        gameContext.logic.requestAddition(actionRevealCards);

        actionRevealCards.setOnActionFinished(new Runnable() {
            @Override
            public void run() {
                isRevealingCards = false;

                if (onFinishCallback != null) {
                    onFinishCallback.run();
                }
            }
        });
    }

    public void sort(Comparator<Card> comparator) {
        // Collections.sort is stable, so cards that are equal under the comparator keep their
        // order; sortMethod is not changed here.
        Collections.sort(cards, comparator);

        arranger.arrange(cards, 0, ANIMATION_DURATION_ON_PICK_CARD);
    }

    public void sortAuto() {
        // Alternates rank-then-suit and suit-then-rank on successive calls; adding or swapping
        // cards resets it to rank first.
        if (sortMethod == SORT_METHOD_DEFAULT) {
            sort(CardComparator.rankThenSuit);
        } else {
            sort(CardComparator.suitThenRank);
        }

        sortMethod = (sortMethod + 1) % 2;
    }

    @Override
    public int getCardIndex(Card card) {
        return cards.indexOf(card);
    }

    @Override
    public boolean isPlayer() {
        return isPlayer;
    }

    public List<CardInfo> toCardInfoList() {
        // Infos come out in the hand's display order.
        List<CardInfo> cardsInfo = new ArrayList<>(cards.size());

        for (Card card : cards) {
            cardsInfo.add(card.toCardInfo());
        }

        return cardsInfo;
    }

    public void addCardsToRenderer(List<Renderable> renderList) {
        for (Card card : cards) {
            // contains is a linear scan; on a duplicate, the cards before it have already been
            // added when the exception is thrown.
            if (renderList.contains(card.renderable)) {
                throw new RuntimeException("Hand: card was already added to the renderer");
            } else {
                renderList.add(card.renderable);
            }
        }
    }

    public void arrangeCards(int positionsAhead) {
        // positionsAhead goes straight to the arranger with the default duration.
        arranger.arrange(cards, positionsAhead, ANIMATION_DURATION_DEFAULT);
    }
}
