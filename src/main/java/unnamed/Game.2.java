package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;

/**
 * Menu scene run as a state machine. getState() picks the screen, and per-screen byte fields pick
 * the sub-step within it. Every key branch also accepts a touch area from TouchLayout.keyAreas, so
 * a changed branch must keep keypad and touch in step.
 */
public final class Game implements Scene {

    private short[] armorSlots;
    private short[] accessorySlots;
    public static byte menuState = 0;
    /**
     * Item ids, as boxed Integer, listed by filterByType for the current slot, category or
     * refining field. Grids index it as column + row * 7 or column + page * 5 and check size()
     * first, except in screens entered only after such a check.
     */
    private Vector entries = new Vector();
    /**
     * Goods for the shop in state 9; -1 marks an empty cell, which ignores confirm. The 7 x 4
     * cursor reaches only indices 0 to 27 of the 40.
     */
    public static short[] recipeIds = new short[40];
    /**
     * Goods for state 14, with the same layout and -1 rule as recipeIds.
     */
    public static short[] bagItems = new short[40];
    public static SpriteAnimation inputSender = null;
    private static SpriteAnimation commandSender = null;
    private HelpScreen menu = null;
    /**
     * slots[0] to slots[2] hold the ids of worn pieces and slots[3] the active set id; -1 means
     * empty in all four.
     */
    private Actor currentSprite;
    private Image backImage;
    private Image frameImage2;
    private Image frameImage3;
    /**
     * Sub-step of state 9: 0 tab, 1 goods grid, 2 buy or cancel prompt.
     */
    private byte lifeCount = 0;
    /**
     * Sub-step of state 14: 0 goods grid, 1 buy prompt.
     */
    private byte craftMode = 0;
    /**
     * Sub-step of state 11: 0 browse list, 1 sell prompt.
     */
    private byte confirmState = 0;
    /**
     * Sub-step of state 12: 0 tab, 1 tree cursor, 2 action menu, 3 shortcut slot choice, 4 a view
     * closed by either soft key.
     */
    private byte comboCount = 0;
    /**
     * Sub-step of state 13: 0 tab, 1 tree cursor, 2 action menu, 3 a view closed by either soft
     * key.
     */
    private byte comboTimer = 0;
    /**
     * Sub-step of state 4: 0 tab, 1 choice between two lists, 2 scrolling the chosen list.
     */
    private byte scrollState = 0;
    /**
     * Sub-step of state 5: 0 tab, 1 refining form, 2 to 4 picking from a list for one form field.
     */
    private byte craftState = 0;
    /**
     * Shared cursor whose meaning depends on the screen. Transitions reset it wherever the next
     * screen expects a fresh value.
     */
    public byte selectedIndex = 0;
    /**
     * column, row and page are shared by every grid and list screen. A screen entered without
     * resetting them inherits the previous cursor.
     */
    private byte column = 0;
    private byte row = 0;
    private byte page = 0;
    public static int gridWidth = 1;
    /**
     * States 1 and 10 set this on the first confirm, moving focus into an inner cursor. Soft right
     * clears it before the screen itself can be left; state 7 only clears it.
     */
    private boolean confirmPending = false;
    public static boolean flagA = false;
    /**
     * State 17 closes itself once idleTicks reaches 15 * layerCount, which is 30 with the initial
     * 2.
     */
    private int layerCount = 2;
    private int idleTicks = 0;
    /**
     * Set to -20 on every cursor move in the grid screens, even when the cursor is at an edge and
     * does not move.
     */
    private int counterJ = 0;
    /**
     * Refining picks: [0] base item, [1] material, [2] charm; -1 means nothing picked. Must hold
     * three entries before state 5 reaches its form.
     */
    private int[] craftSelection = null;
    public static boolean enabledFlag = true;
    /**
     * The piece that was worn when state 2 confirmed. State 3 compares it with the new pick to
     * decide whether the set bonus is rechecked.
     */
    private int counterK = 0;
    private MapView battleView = new MapView();

    /**
     * Handles one frame of input for the current state. Nearly every action returns at once, so
     * one press triggers at most one action per call.
     */
    public final void onCreate() {
        switch (getState()) {
            case 0: {
                // Soft right opens state 1 and soft left opens state 7 with the cursor preset to
                // entry 4. Both work only while gridWidth is 1.
                if ((InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.releaseKey(TouchLayout.keyAreas[2])) && gridWidth == 1) {
                    setState((byte) 1);
                    inputSender.setAction(0, 0);
                    return;
                }
                if ((InputState.isKeyPressed(InputState.KEY_SOFT_LEFT) || InputState.releaseKey(TouchLayout.keyAreas[0])) && gridWidth == 1) {
                    setState((byte) 7);
                    selectedIndex = 4;
                    inputSender.setAction(6, 0);
                    return;
                }
                // Pound opens state 18 only when star is not reported pressed in the same frame.
                if (!InputState.isKeyPressed(InputState.KEY_STAR) && (InputState.isKeyPressed(InputState.KEY_POUND) || InputState.releaseKey(TouchLayout.keyAreas[1])) && gridWidth == 1) {
                    setState((byte) 18);
                    return;
                }
                break;
            }
            case 1: {
                // The first soft right leaves the slot cursor and resets it to slot 0; only a
                // second press returns to state 0.
                if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.releaseKey(TouchLayout.keyAreas[6])) {
                    if (confirmPending) {
                        selectedIndex = 0;
                        column = 0;
                        confirmPending = false;
                        return;
                    }
                    inputSender.setAction(11, 0);
                    setState((byte) 0);
                } else if ((InputState.isKeyPressed(InputState.KEY_SOFT_LEFT | InputState.KEY_FIRE | InputState.KEY_NUM5) || InputState.releaseKey(TouchLayout.keyAreas[5]) || InputState.releaseKey(TouchLayout.keyAreas[11])) && selectedIndex != 3) {
                    // the first confirm only activates the slot cursor
                    if (!confirmPending) {
                        confirmPending = true;
                        return;
                    }
                    setState((byte) 2);
                    inputSender.setAction(1, 0);
                    // The list is filtered to the selected slot's type before state 2 shows it.
                    filterByType(selectedIndex);
                } else if ((InputState.isKeyPressed(InputState.KEY_SOFT_LEFT | InputState.KEY_FIRE | InputState.KEY_NUM5) || InputState.releaseKey(TouchLayout.keyAreas[5]) || InputState.releaseKey(TouchLayout.keyAreas[11])) && selectedIndex == 3
                        && currentSprite.slots[3] != -1) {
                    setState((byte) 16);
                    inputSender.setAction(16, 0);
                }

                // While the slot cursor is inactive, left and right move to the neighbouring tabs
                // instead of between slots.
                if (!confirmPending) {
                    if (InputState.isKeyPressed(InputState.KEY_LEFT | InputState.KEY_NUM4) || InputState.releaseKey(TouchLayout.keyAreas[9])) {
                        // Resetting lifeCount makes the shop open at its tab level.
                        lifeCount = 0;
                        setState((byte) 9);
                        inputSender.setAction(8, 0);
                        return;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_RIGHT | InputState.KEY_NUM6) || InputState.releaseKey(TouchLayout.keyAreas[10])) {
                        confirmState = 0;
                        setState((byte) 10);
                        // Category 0 is loaded now because state 10 shows a list before any
                        // category is chosen.
                        filterByType(0);
                        inputSender.setAction(9, 0);
                        return;
                    }
                    break;
                }

                // slots are laid out 2 x 2
                switch (selectedIndex) {
                    // Slot positions: 0 top left, 1 top right, 2 bottom left, 3 bottom right.
                    // Moves that would leave the square are ignored.
                    case 0: {
                        if (InputState.isKeyPressed(InputState.KEY_RIGHT | InputState.KEY_NUM6) || InputState.releaseKey(TouchLayout.keyAreas[10])) {
                            selectedIndex = 1;
                        } else if (InputState.isKeyPressed(InputState.KEY_DOWN | InputState.KEY_NUM8) || InputState.releaseKey(TouchLayout.keyAreas[8])) {
                            selectedIndex = 2;
                        }
                        break;
                    }
                    case 1: {
                        if (InputState.isKeyPressed(InputState.KEY_LEFT | InputState.KEY_NUM4) || InputState.releaseKey(TouchLayout.keyAreas[9])) {
                            selectedIndex = 0;
                        } else if (InputState.isKeyPressed(InputState.KEY_DOWN | InputState.KEY_NUM8) || InputState.releaseKey(TouchLayout.keyAreas[8])) {
                            selectedIndex = 3;
                        }
                        break;
                    }
                    case 2: {
                        if (InputState.isKeyPressed(InputState.KEY_UP | InputState.KEY_NUM2) || InputState.releaseKey(TouchLayout.keyAreas[7])) {
                            selectedIndex = 0;
                        } else if (InputState.isKeyPressed(InputState.KEY_RIGHT | InputState.KEY_NUM6) || InputState.releaseKey(TouchLayout.keyAreas[10])) {
                            selectedIndex = 3;
                        }
                        break;
                    }
                    case 3: {
                        if (InputState.isKeyPressed(InputState.KEY_UP | InputState.KEY_NUM2) || InputState.releaseKey(TouchLayout.keyAreas[7])) {
                            selectedIndex = 1;
                        } else if (InputState.isKeyPressed(InputState.KEY_LEFT | InputState.KEY_NUM4) || InputState.releaseKey(TouchLayout.keyAreas[9])) {
                            selectedIndex = 2;
                        }
                        break;
                    }
                    default:
                        break;
                }
                return;
            }
            case 2: {
                if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.releaseKey(TouchLayout.keyAreas[6])) {
                    inputSender.setAction(0, 0);
                    setState((byte) 1);
                    column = 0;
                    row = 0;
                    return;
                }
                if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT | InputState.KEY_FIRE | InputState.KEY_NUM5) || InputState.releaseKey(TouchLayout.keyAreas[5]) || InputState.releaseKey(TouchLayout.keyAreas[11])) {
                    // Recorded before either branch runs, so state 3 sees the piece worn when the
                    // list was confirmed.
                    counterK = currentSprite.slots[selectedIndex];
                    // Example index: column 9 (bottom visible row, third cell) with row scrolled
                    // to 2 gives 9 + 2 * 7 = 23. Cells past the end fall through to the removal
                    // below.
                    if (column + row * 7 < entries.size()) {
                        inputSender.setAction(2, 0);
                        setState((byte) 3);
                        return;
                    }
                    // no item picked: take off what the slot holds
                    if (currentSprite.slots[selectedIndex] != -1) {
                        // The piece goes through setEffect with +1, mirroring the -1 used when
                        // state 3 equipped it. Its stats are then undone by passing the negated id
                        // to equipItem.
                        currentSprite.setEffect(currentSprite.slots[selectedIndex], 1, true);
                        // Rebuilt after setEffect, so the list reflects the returned piece.
                        filterByType(selectedIndex);
                        currentSprite.equipItem(-currentSprite.slots[selectedIndex]);
                        currentSprite.slots[selectedIndex] = -1;
                        // Any piece coming off breaks a full set, so all ten set stats are
                        // subtracted and slot 3 is cleared. The table holds numbers as strings; a
                        // non-numeric entry makes Integer.parseInt throw midway, with some stats
                        // already subtracted.
                        if (currentSprite.slots[3] != -1) {
                            currentSprite.setProp(false, true, 0, -Integer.parseInt(GameCanvas.taozhuangData[currentSprite.slots[3]][0]));
                            currentSprite.setProp(false, true, 1, -Integer.parseInt(GameCanvas.taozhuangData[currentSprite.slots[3]][1]));
                            currentSprite.setProp(false, true, 2, -Integer.parseInt(GameCanvas.taozhuangData[currentSprite.slots[3]][2]));
                            currentSprite.setProp(false, true, 3, -Integer.parseInt(GameCanvas.taozhuangData[currentSprite.slots[3]][3]));
                            currentSprite.setProp(false, true, 4, -Integer.parseInt(GameCanvas.taozhuangData[currentSprite.slots[3]][4]));
                            currentSprite.setProp(false, true, 5, -Integer.parseInt(GameCanvas.taozhuangData[currentSprite.slots[3]][5]));
                            currentSprite.setProp(false, true, 6, -Integer.parseInt(GameCanvas.taozhuangData[currentSprite.slots[3]][6]));
                            currentSprite.setProp(false, true, 7, -Integer.parseInt(GameCanvas.taozhuangData[currentSprite.slots[3]][7]));
                            currentSprite.setProp(false, true, 8, -Integer.parseInt(GameCanvas.taozhuangData[currentSprite.slots[3]][8]));
                            currentSprite.setProp(false, true, 9, -Integer.parseInt(GameCanvas.taozhuangData[currentSprite.slots[3]][9]));
                            currentSprite.slots[3] = -1;
                            // Returns only after a set was removed; a plain removal falls through
                            // to break and stays in state 2.
                            return;
                        }
                    }
                    break;
                }
                if (InputState.isKeyPressed(InputState.KEY_UP | InputState.KEY_NUM2) || InputState.releaseKey(TouchLayout.keyAreas[7])) {
                    // column 0 to 6 is the top visible row and 7 to 13 the bottom one. Up from the
                    // bottom row moves within the view; from the top row it scrolls row down
                    // toward 0.
                    if (column > 6) {
                        column -= 7;
                    } else if (row > 0) {
                        row--;
                    }
                    counterJ = -20;
                    return;
                }
                if (InputState.isKeyPressed(InputState.KEY_DOWN | InputState.KEY_NUM8) || InputState.releaseKey(TouchLayout.keyAreas[8])) {
                    // Down scrolls only from the bottom visible row and stops at row 10, so the
                    // deepest reachable cell is 13 + 10 * 7 = 83.
                    if (column < 7) {
                        column += 7;
                    } else if (row < 10) {
                        row++;
                    }
                    counterJ = -20;
                    return;
                }
                if (InputState.isKeyPressed(InputState.KEY_LEFT | InputState.KEY_NUM4) || InputState.releaseKey(TouchLayout.keyAreas[9])) {
                    if (column > 0) {
                        column--;
                    }
                    counterJ = -20;
                    return;
                }
                if (InputState.isKeyPressed(InputState.KEY_RIGHT | InputState.KEY_NUM6) || InputState.releaseKey(TouchLayout.keyAreas[10])) {
                    // Left and right run across both visible rows as one strip of 14 cells, 0 to
                    // 13, without wrapping.
                    if (column < 13) {
                        column++;
                    }
                    counterJ = -20;
                    return;
                }
                break;
            }
            case 3: {
                if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.releaseKey(TouchLayout.keyAreas[6])) {
                    inputSender.setAction(1, 0);
                    setState((byte) 2);
                    return;
                }

                if (!InputState.isKeyPressed(InputState.KEY_SOFT_LEFT | InputState.KEY_FIRE | InputState.KEY_NUM5) && !InputState.releaseKey(TouchLayout.keyAreas[5]) && !InputState.releaseKey(TouchLayout.keyAreas[11])) {
                    break;
                }

                // State 3 is entered only from state 2 after its index check, and column and row
                // are untouched since, so elementAt gets a valid index. If field 17 of the pick
                // exceeds prop 12, event -26 goes to the front and the state stays at 3.
                int money = currentSprite.getProp(12, false);
                int cost = DataTable.getItemSlots(((Integer) entries.elementAt(column + row * 7)).intValue(), 1)[17];
                if (money < cost) {
                    EventEngine.activeEvents.insertElementAt(Event.getEventById(-26), 0);
                    return;
                }

                // The worn piece is returned through setEffect(+1) before the new id is equipped.
                if (currentSprite.slots[selectedIndex] != -1) {
                    currentSprite.setEffect(currentSprite.slots[selectedIndex], 1, true);
                }
                currentSprite.equipItem(((Integer) entries.elementAt(column + row * 7)).intValue());

                // newItemId stays 0 for an empty list; counterK is compared against it below.
                int newItemId = 0;
                if (entries.size() > 0) {
                    newItemId = ((Integer) entries.elementAt(column + row * 7)).intValue();
                }

                // The pick's count changes first, then the list is rebuilt from it. column resets
                // because the old index may no longer exist.
                currentSprite.setEffect(((Integer) entries.elementAt(column + row * 7)).intValue(), -1, true);
                filterByType(selectedIndex);
                setState((byte) 1);
                inputSender.setAction(0, 0);
                column = 0;

                // Distinct sentinels -1, -2 and -3 stop an empty slot from matching another, so a
                // set needs all three slots filled. Field 19 of an item is its set id.
                short taozhuangId1 = -1;
                short taozhuangId2 = -2;
                short taozhuangId3 = -3;

                if (currentSprite.slots[0] != -1) {
                    taozhuangId1 = DataTable.getItemSlots(currentSprite.slots[0], 1)[19];
                }
                if (currentSprite.slots[1] != -1) {
                    taozhuangId2 = DataTable.getItemSlots(currentSprite.slots[1], 1)[19];
                }
                if (currentSprite.slots[2] != -1) {
                    taozhuangId3 = DataTable.getItemSlots(currentSprite.slots[2], 1)[19];
                }

                // Re-picking the piece already worn leaves slot 3 and the set stats untouched.
                if (counterK != newItemId) {
                    // set bonus applies when all three pieces belong to one set
                    if ((taozhuangId1 == taozhuangId2) && (taozhuangId2 == taozhuangId3) && (taozhuangId1 == taozhuangId3)) {
                        // Slot 3 stores the shared set id, which indexes taozhuangData. The ten
                        // stats are added with the sign that the removal paths negate.
                        currentSprite.slots[3] = DataTable.getItemSlots(currentSprite.slots[0], 1)[19];
                        currentSprite.setProp(false, true, 0, Integer.parseInt(GameCanvas.taozhuangData[currentSprite.slots[3]][0]));
                        currentSprite.setProp(false, true, 1, Integer.parseInt(GameCanvas.taozhuangData[currentSprite.slots[3]][1]));
                        currentSprite.setProp(false, true, 2, Integer.parseInt(GameCanvas.taozhuangData[currentSprite.slots[3]][2]));
                        currentSprite.setProp(false, true, 3, Integer.parseInt(GameCanvas.taozhuangData[currentSprite.slots[3]][3]));
                        currentSprite.setProp(false, true, 4, Integer.parseInt(GameCanvas.taozhuangData[currentSprite.slots[3]][4]));
                        currentSprite.setProp(false, true, 5, Integer.parseInt(GameCanvas.taozhuangData[currentSprite.slots[3]][5]));
                        currentSprite.setProp(false, true, 6, Integer.parseInt(GameCanvas.taozhuangData[currentSprite.slots[3]][6]));
                        currentSprite.setProp(false, true, 7, Integer.parseInt(GameCanvas.taozhuangData[currentSprite.slots[3]][7]));
                        currentSprite.setProp(false, true, 8, Integer.parseInt(GameCanvas.taozhuangData[currentSprite.slots[3]][8]));
                        currentSprite.setProp(false, true, 9, Integer.parseInt(GameCanvas.taozhuangData[currentSprite.slots[3]][9]));
                        return;
                    }
                    // If the three pieces no longer share a set, the old bonus is removed with
                    // negated values and slot 3 is cleared.
                    if (currentSprite.slots[3] != -1) {
                        currentSprite.setProp(false, true, 0, -Integer.parseInt(GameCanvas.taozhuangData[currentSprite.slots[3]][0]));
                        currentSprite.setProp(false, true, 1, -Integer.parseInt(GameCanvas.taozhuangData[currentSprite.slots[3]][1]));
                        currentSprite.setProp(false, true, 2, -Integer.parseInt(GameCanvas.taozhuangData[currentSprite.slots[3]][2]));
                        currentSprite.setProp(false, true, 3, -Integer.parseInt(GameCanvas.taozhuangData[currentSprite.slots[3]][3]));
                        currentSprite.setProp(false, true, 4, -Integer.parseInt(GameCanvas.taozhuangData[currentSprite.slots[3]][4]));
                        currentSprite.setProp(false, true, 5, -Integer.parseInt(GameCanvas.taozhuangData[currentSprite.slots[3]][5]));
                        currentSprite.setProp(false, true, 6, -Integer.parseInt(GameCanvas.taozhuangData[currentSprite.slots[3]][6]));
                        currentSprite.setProp(false, true, 7, -Integer.parseInt(GameCanvas.taozhuangData[currentSprite.slots[3]][7]));
                        currentSprite.setProp(false, true, 8, -Integer.parseInt(GameCanvas.taozhuangData[currentSprite.slots[3]][8]));
                        currentSprite.setProp(false, true, 9, -Integer.parseInt(GameCanvas.taozhuangData[currentSprite.slots[3]][9]));
                        currentSprite.slots[3] = -1;
                    }
                }
                return;
            }
            case 4: {
                // The three sub-step blocks are not exclusive. Every move that raises scrollState
                // returns, so a new sub-step first acts on the next frame.
                if (scrollState == 0) {
                    if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.releaseKey(TouchLayout.keyAreas[6])) {
                        inputSender.setAction(11, 0);
                        setState((byte) 0);
                    } else if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT | InputState.KEY_FIRE | InputState.KEY_NUM5) || InputState.releaseKey(TouchLayout.keyAreas[5]) || InputState.releaseKey(TouchLayout.keyAreas[11])) {
                        scrollState = 1;
                        return;
                    } else if (InputState.isKeyPressed(InputState.KEY_LEFT | InputState.KEY_NUM4) || InputState.releaseKey(TouchLayout.keyAreas[9])) {
                        setState((byte) 5);
                        inputSender.setAction(4, 0);
                    } else if (InputState.isKeyPressed(InputState.KEY_RIGHT | InputState.KEY_NUM6) || InputState.releaseKey(TouchLayout.keyAreas[10])) {
                        setState((byte) 9);
                        inputSender.setAction(8, 0);
                    }
                }

                if (scrollState == 1) {
                    if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.releaseKey(TouchLayout.keyAreas[6])) {
                        scrollState = 0;
                        selectedIndex = 0;
                        column = 0;
                        row = 0;
                        page = 0;
                    } else if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT | InputState.KEY_FIRE | InputState.KEY_NUM5) || InputState.releaseKey(TouchLayout.keyAreas[5]) || InputState.releaseKey(TouchLayout.keyAreas[11])) {
                        scrollState = 2;
                        return;
                    } else if (InputState.isKeyPressed(InputState.KEY_UP | InputState.KEY_NUM2) || InputState.releaseKey(TouchLayout.keyAreas[7])) {
                        // Two lists, selectedIndex 0 and 1, wrapping in both directions.
                        if (--selectedIndex < 0) {
                            selectedIndex = 1;
                        }
                    } else if (InputState.isKeyPressed(InputState.KEY_DOWN | InputState.KEY_NUM8) || InputState.releaseKey(TouchLayout.keyAreas[8])) {
                        if (++selectedIndex > 1) {
                            selectedIndex = 0;
                        }
                    }
                }

                if (scrollState == 2) {
                    if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.releaseKey(TouchLayout.keyAreas[6])) {
                        scrollState = 1;
                        column = 0;
                        row = 0;
                        return;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT | InputState.KEY_FIRE | InputState.KEY_NUM5) || InputState.releaseKey(TouchLayout.keyAreas[5]) || InputState.releaseKey(TouchLayout.keyAreas[11])) {
                        break;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_UP | InputState.KEY_NUM2) || InputState.releaseKey(TouchLayout.keyAreas[7])) {
                        // column is the highlighted line, 0 to 4, and row the first visible task.
                        // Moving above line 0 scrolls up until row is 0.
                        if (--column < 0) {
                            column = 0;
                            if (row > 0) {
                                row--;
                            }
                        }
                        counterJ = -20;
                        return;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_DOWN | InputState.KEY_NUM8) || InputState.releaseKey(TouchLayout.keyAreas[8])) {
                        // Down past line 4 scrolls only while row + column is below
                        // Task.count(selectedIndex) - 1, so the view stops with the last task on
                        // line 4. With 8 tasks row stops at 3, showing tasks 3 to 7. With 5 or
                        // fewer tasks it never scrolls, yet column still reaches 4.
                        if (++column > 4) {
                            column = 4;
                            if (row + column < Task.count(selectedIndex) - 1) {
                                row++;
                            }
                        }
                        counterJ = -20;
                        return;
                    }
                    break;
                }
                break;
            }
            case 5: {
                if (craftState == 0) {
                    if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.releaseKey(TouchLayout.keyAreas[6])) {
                        inputSender.setAction(11, 0);
                        setState((byte) 0);
                        return;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT | InputState.KEY_FIRE | InputState.KEY_NUM5) || InputState.releaseKey(TouchLayout.keyAreas[5]) || InputState.releaseKey(TouchLayout.keyAreas[11])) {
                        craftState = 1;
                        return;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_LEFT | InputState.KEY_NUM4) || InputState.releaseKey(TouchLayout.keyAreas[9])) {
                        setState((byte) 13);
                        inputSender.setAction(12, 0);
                        return;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_RIGHT | InputState.KEY_NUM6) || InputState.releaseKey(TouchLayout.keyAreas[10])) {
                        setState((byte) 4);
                        inputSender.setAction(3, 0);
                        return;
                    }
                    break;
                }
                // Form layout: field 0 on the first row, 1 and 2 on the second, 3 and 4 on the
                // third. Up, down, left and right follow this layout and ignore moves off it.
                if (craftState == 1) {
                    // Backing out of the form drops all three picks and the cursor.
                    if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.releaseKey(TouchLayout.keyAreas[6])) {
                        craftState = 0;
                        craftSelection[0] = -1;
                        craftSelection[1] = -1;
                        craftSelection[2] = -1;
                        selectedIndex = 0;
                        column = 0;
                        row = 0;
                        page = 0;
                        return;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT | InputState.KEY_FIRE | InputState.KEY_NUM5) || InputState.releaseKey(TouchLayout.keyAreas[5]) || InputState.releaseKey(TouchLayout.keyAreas[11])) {
                        // Field 0 picks the charm (craftState 2, category 3), field 1 the base
                        // item (3, category 0), field 2 the material (4, category 3). The pick
                        // screen writes by selectedIndex, so field 0 fills [2], field 1 fills [0]
                        // and field 2 fills [1].
                        switch (selectedIndex) {
                            case 0: {
                                inputSender.setAction(9, 0);
                                craftState = 2;
                                filterByType(3);
                                return;
                            }
                            case 1: {
                                inputSender.setAction(9, 0);
                                craftState = 3;
                                filterByType(0);
                                return;
                            }
                            case 2: {
                                inputSender.setAction(9, 0);
                                craftState = 4;
                                filterByType(3);
                                return;
                            }
                            case 3: {
                                // Checks run in this order: base item present, material matching,
                                // prop 11 at least 300, then fields 13 and 14. Each failure queues
                                // its own event and keeps the form. If field 16 of the base item
                                // is 2, the material must be 182.
                                if (craftSelection[0] == -1) {
                                    EventEngine.activeEvents.insertElementAt(Event.getEventById(-19), 0);
                                    return;
                                }
                                // the material must match the item's refine material (ids 180..183)
                                if (craftSelection[1] == DataTable.getItemSlots(craftSelection[0], 1)[16] + 180 && craftSelection[1] != -1) {
                                    if (currentSprite.getProp(11, false) < 300) {
                                        EventEngine.activeEvents.insertElementAt(Event.getEventById(-21), 0);
                                        return;
                                    }
                                    // Equal fields 13 and 14 refuse refining with event -13.
                                    if (DataTable.getItemSlots(craftSelection[0], 1)[13] == DataTable.getItemSlots(craftSelection[0], 1)[14]) {
                                        EventEngine.activeEvents.insertElementAt(Event.getEventById(-13), 0);
                                        return;
                                    }
                                    // Field 18 is a chance out of 1000 tested against a roll of 0
                                    // to 999; 250 succeeds on rolls 0 to 249, about one try in
                                    // four. Field 15 is the id received on success.
                                    short percentage = DataTable.getItemSlots(craftSelection[0], 1)[18];
                                    short newItemId = DataTable.getItemSlots(craftSelection[0], 1)[15];
                                    // an extra charm guarantees success
                                    if (craftSelection[2] != -1) {
                                        // 1000 is above every roll, so any charm in the form makes
                                        // the refine certain.
                                        percentage = 1000;
                                    }
                                    if (GameUtil.randomBetween(0, 999) < percentage) {
                                        // Success adds the result and consumes the material, plus
                                        // the charm when one was picked.
                                        currentSprite.setEffect(newItemId, 1, true);
                                        currentSprite.setEffect(craftSelection[1], -1, true);
                                        if (craftSelection[2] != -1) {
                                            currentSprite.setEffect(craftSelection[2], -1, true);
                                        }
                                        EventEngine.activeEvents.insertElementAt(Event.getEventById(-9), 0);
                                    } else {
                                        EventEngine.activeEvents.insertElementAt(Event.getEventById(-10), 0);
                                    }
                                    // The base item is consumed whether the roll succeeds or
                                    // fails; material and charm only on success. All picks are
                                    // cleared, so the next refine starts empty.
                                    currentSprite.setEffect(craftSelection[0], -1, true);
                                    craftSelection[0] = -1;
                                    craftSelection[1] = -1;
                                    craftSelection[2] = -1;
                                    return;
                                }
                                EventEngine.activeEvents.insertElementAt(Event.getEventById(-20), 0);
                                return;
                            }
                            case 4: {
                                // Field 4 leaves the form, clearing picks and cursor.
                                craftState = 0;
                                selectedIndex = 0;
                                column = 0;
                                row = 0;
                                page = 0;
                                craftSelection[0] = -1;
                                craftSelection[1] = -1;
                                craftSelection[2] = -1;
                                break;
                            }
                            default:
                                break;
                        }
                        return;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_UP | InputState.KEY_NUM2) || InputState.releaseKey(TouchLayout.keyAreas[7])) {
                        if (selectedIndex == 1 || selectedIndex == 2) {
                            selectedIndex = 0;
                            return;
                        }
                        if (selectedIndex == 3) {
                            selectedIndex = 1;
                            return;
                        }
                        if (selectedIndex == 4) {
                            selectedIndex = 2;
                            return;
                        }
                        break;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_DOWN | InputState.KEY_NUM8) || InputState.releaseKey(TouchLayout.keyAreas[8])) {
                        if (selectedIndex == 0) {
                            selectedIndex = 1;
                            return;
                        }
                        if (selectedIndex == 1) {
                            selectedIndex = 3;
                            return;
                        }
                        if (selectedIndex == 2) {
                            selectedIndex = 4;
                            return;
                        }
                        break;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_LEFT | InputState.KEY_NUM4) || InputState.releaseKey(TouchLayout.keyAreas[9])) {
                        if (selectedIndex == 2) {
                            selectedIndex = 1;
                            return;
                        }
                        if (selectedIndex == 4) {
                            selectedIndex = 3;
                            return;
                        }
                        break;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_RIGHT | InputState.KEY_NUM6) || InputState.releaseKey(TouchLayout.keyAreas[10])) {
                        if (selectedIndex == 1) {
                            selectedIndex = 2;
                            return;
                        }
                        if (selectedIndex == 3) {
                            selectedIndex = 4;
                            return;
                        }
                        break;
                    }
                    break;
                }
                // Only the pick screens, craftState 2 to 4, get past here.
                if (craftState != 2 && craftState != 3 && craftState != 4) {
                    break;
                }
                if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.releaseKey(TouchLayout.keyAreas[6])) {
                    // Soft right returns to the form without changing any pick.
                    inputSender.setAction(4, 0);
                    craftState = 1;
                    column = 0;
                    return;
                }
                if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT | InputState.KEY_FIRE | InputState.KEY_NUM5) || InputState.releaseKey(TouchLayout.keyAreas[5]) || InputState.releaseKey(TouchLayout.keyAreas[11])) {
                    // The pick list is 5 wide; column 0 to 19 covers four visible rows and page
                    // scrolls up to 7. Column 12 on page 3 is entry 12 + 3 * 5 = 27. A cell past
                    // the end ignores confirm.
                    if (entries.size() > column + page * 5) {
                        switch (selectedIndex) {
                            case 0: {
                                craftSelection[2] = ((Integer) entries.elementAt(column + page * 5)).intValue();
                                // Only item id 0 is accepted in the charm field; any other pick
                                // queues event -22 and clears it.
                                if (craftSelection[2] != 0) {
                                    EventEngine.activeEvents.insertElementAt(Event.getEventById(-22), 0);
                                    craftSelection[2] = -1;
                                    return;
                                }
                                break;
                            }
                            case 1: {
                                craftSelection[0] = ((Integer) entries.elementAt(column + page * 5)).intValue();
                                break;
                            }
                            case 2: {
                                craftSelection[1] = ((Integer) entries.elementAt(column + page * 5)).intValue();
                                // The material field accepts ids 180 to 183 only, the same range
                                // the refine check derives from field 16.
                                if (craftSelection[1] != 180 && craftSelection[1] != 181 && craftSelection[1] != 182 && craftSelection[1] != 183) {
                                    EventEngine.activeEvents.insertElementAt(Event.getEventById(-22), 0);
                                    craftSelection[1] = -1;
                                    return;
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        // A valid pick returns to the form with the cursor still on that field.
                        inputSender.setAction(4, 0);
                        craftState = 1;
                        return;
                    }
                    break;
                }
                if (InputState.isKeyPressed(InputState.KEY_UP | InputState.KEY_NUM2) || InputState.releaseKey(TouchLayout.keyAreas[7])) {
                    // Up within the view moves one row of 5; from the top visible row it scrolls
                    // page instead, stopping at 0.
                    if (column > 4) {
                        column -= 5;
                    } else if (page > 0) {
                        page--;
                    }
                    counterJ = -20;
                    return;
                }
                if (InputState.isKeyPressed(InputState.KEY_DOWN | InputState.KEY_NUM8) || InputState.releaseKey(TouchLayout.keyAreas[8])) {
                    // Down scrolls only from the bottom visible row, cells 15 to 19, and stops at
                    // page 7.
                    if (column < 15) {
                        column += 5;
                    } else if (page < 7) {
                        page++;
                    }
                    counterJ = -20;
                    return;
                }
                if (InputState.isKeyPressed(InputState.KEY_LEFT | InputState.KEY_NUM4) || InputState.releaseKey(TouchLayout.keyAreas[9])) {
                    if (column > 0) {
                        column--;
                    }
                    counterJ = -20;
                    return;
                }
                if (InputState.isKeyPressed(InputState.KEY_RIGHT | InputState.KEY_NUM6) || InputState.releaseKey(TouchLayout.keyAreas[10])) {
                    if (column < 19) {
                        column++;
                    }
                    counterJ = -20;
                    return;
                }
                break;
            }
            case 6: {
                if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT) || InputState.releaseKey(TouchLayout.keyAreas[5]) || InputState.releaseKey(TouchLayout.keyAreas[11])) {
                    // Soft left, while the player is playing, turns repeat off and moves it to its
                    // stopped action. Soft right turns repeat on and starts it. Both return to
                    // state 7 even when the media call throws, since the exception is only
                    // printed.
                    if (Scene.resources.audioPlayer.isPlaying()) {
                        try {
                            Scene.resources.audioPlayer.setRepeat(false);
                            Scene.resources.audioPlayer.setAction(Scene.resources.audioPlayer.stopped, Scene.resources.audioPlayer.frameIndex);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    setState((byte) 7);
                    inputSender.setAction(6, 0);
                    return;
                }
                if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.releaseKey(TouchLayout.keyAreas[6])) {
                    Scene.resources.audioPlayer.setRepeat(true);
                    try {
                        Scene.resources.audioPlayer.start();
                    } catch (MediaException ex) {
                        ex.printStackTrace();
                    }
                    setState((byte) 7);
                    inputSender.setAction(6, 0);
                    return;
                }
                break;
            }
            case 7: {
                if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.releaseKey(TouchLayout.keyAreas[6])) {
                    // Soft right first clears a pending confirm; only then does it reset the
                    // cursors and return to state 0.
                    if (confirmPending) {
                        confirmPending = false;
                        return;
                    }
                    selectedIndex = 0;
                    column = 0;
                    row = 0;
                    page = 0;
                    inputSender.setAction(11, 0);
                    setState((byte) 0);
                    return;
                }
                if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT | InputState.KEY_NUM5 | InputState.KEY_FIRE) || InputState.releaseKey(TouchLayout.keyAreas[5]) || InputState.releaseKey(TouchLayout.keyAreas[11])) {
                    // Five entries, 0 to 4, wrapping at both ends.
                    switch (selectedIndex) {
                        case 0: {
                            setState((byte) 8);
                            inputSender.setAction(7, 0);
                            return;
                        }
                        case 1: {
                            setState((byte) 6);
                            inputSender.setAction(5, 0);
                            return;
                        }
                        case 2: {
                            // A new HelpScreen is built on every entry; state 19 marks it
                            // dismissed when leaving.
                            setState((byte) 19);
                            menu = new HelpScreen(true);
                            commandSender.setAction(3, 0);
                            return;
                        }
                        case 3: {
                            // Entry 3 shows tip 1, clears common events and raises flagA without
                            // changing the state here.
                            GameCanvas.showTip(1);
                            EventEngine.INSTANCE.clearCommonEvents();
                            EventEngine.showNumber = false;
                            flagA = true;
                            return;
                        }
                        case 4: {
                            // Entry 4 needs systemIntValues[0] of at least 4 and
                            // PurchaseMenu.enabled; otherwise it queues event -29.
                            if (EventEngine.systemIntValues[0] >= 4 && PurchaseMenu.enabled) {
                                setState((byte) 21);
                                // setState runs first, so mainState records 21, the purchase
                                // screen itself.
                                PurchaseMenu.mainState = getState();
                                selectedIndex = 0;
                                inputSender.setAction(19, 0);
                                return;
                            }
                            EventEngine.activeEvents.insertElementAt(Event.getEventById(-29), 0);
                            break;
                        }
                        default:
                            break;
                    }
                    return;
                }
                if (InputState.isKeyPressed(InputState.KEY_UP | InputState.KEY_NUM2) || InputState.releaseKey(TouchLayout.keyAreas[7])) {
                    if (selectedIndex > 0) {
                        selectedIndex--;
                        return;
                    }
                    selectedIndex = 4;
                    return;
                }
                if (InputState.isKeyPressed(InputState.KEY_DOWN | InputState.KEY_NUM8) || InputState.releaseKey(TouchLayout.keyAreas[8])) {
                    if (selectedIndex < 4) {
                        selectedIndex++;
                        return;
                    }
                    selectedIndex = 0;
                    return;
                }
                break;
            }
            case 8: {
                if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.releaseKey(TouchLayout.keyAreas[6])) {
                    selectedIndex = 0;
                    setState((byte) 7);
                    inputSender.setAction(6, 0);
                    return;
                }
                if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT | InputState.KEY_NUM5 | InputState.KEY_FIRE) || InputState.releaseKey(TouchLayout.keyAreas[5]) || InputState.releaseKey(TouchLayout.keyAreas[11])) {
                    if (enabledFlag) {
                        // saveRecord receives slot 0, 1 or 2. With enabledFlag false nothing is
                        // saved and event -24 is queued.
                        saveRecord(selectedIndex);
                        EventEngine.activeEvents.insertElementAt(Event.getEventById(-25), 0);
                        return;
                    }
                    EventEngine.activeEvents.insertElementAt(Event.getEventById(-24), 0);
                    return;
                }
                if (InputState.isKeyPressed(InputState.KEY_UP | InputState.KEY_NUM2) || InputState.releaseKey(TouchLayout.keyAreas[7])) {
                    // Three save slots, wrapping at both ends.
                    if (--selectedIndex < 0) {
                        selectedIndex = 2;
                        return;
                    }
                    break;
                }
                // && evaluates left to right, so selectedIndex is incremented only when down was
                // pressed.
                if ((InputState.isKeyPressed(InputState.KEY_DOWN | InputState.KEY_NUM8) || InputState.releaseKey(TouchLayout.keyAreas[8])) && ++selectedIndex > 2) {
                    selectedIndex = 0;
                    return;
                }
                break;
            }
            case 9: {
                if (lifeCount == 0) {
                    if (InputState.isKeyPressed(InputState.KEY_LEFT | InputState.KEY_NUM4) || InputState.releaseKey(TouchLayout.keyAreas[9])) {
                        setState((byte) 4);
                        inputSender.setAction(3, 0);
                        return;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_RIGHT | InputState.KEY_NUM6) || InputState.releaseKey(TouchLayout.keyAreas[10])) {
                        setState((byte) 1);
                        inputSender.setAction(0, 0);
                        return;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.releaseKey(TouchLayout.keyAreas[6])) {
                        inputSender.setAction(11, 0);
                        setState((byte) 0);
                        return;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT | InputState.KEY_FIRE | InputState.KEY_NUM5) || InputState.releaseKey(TouchLayout.keyAreas[5]) || InputState.releaseKey(TouchLayout.keyAreas[11])) {
                        lifeCount = 1;
                        return;
                    }
                    break;
                }
                if (lifeCount == 1) {
                    // 7 x 4 grid of goods
                    if (InputState.isKeyPressed(InputState.KEY_UP | InputState.KEY_NUM2) || InputState.releaseKey(TouchLayout.keyAreas[7])) {
                        // The grid is 7 wide and 4 high, cells 0 to 27. Moves stop at the edges
                        // without wrapping, and left or right run on across row ends.
                        if (selectedIndex > 6) {
                            selectedIndex -= 7;
                        }
                        counterJ = -20;
                        return;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_DOWN | InputState.KEY_NUM8) || InputState.releaseKey(TouchLayout.keyAreas[8])) {
                        if (selectedIndex < 21) {
                            selectedIndex += 7;
                        }
                        counterJ = -20;
                        return;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_LEFT | InputState.KEY_NUM4) || InputState.releaseKey(TouchLayout.keyAreas[9])) {
                        if (selectedIndex > 0) {
                            selectedIndex--;
                        }
                        counterJ = -20;
                        return;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_RIGHT | InputState.KEY_NUM6) || InputState.releaseKey(TouchLayout.keyAreas[10])) {
                        if (selectedIndex < 27) {
                            selectedIndex++;
                        }
                        counterJ = -20;
                        return;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT | InputState.KEY_FIRE | InputState.KEY_NUM5) || InputState.releaseKey(TouchLayout.keyAreas[5]) || InputState.releaseKey(TouchLayout.keyAreas[11])) {
                        if (recipeIds[selectedIndex] != -1) {
                            lifeCount = 2;
                            return;
                        }
                        break;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.releaseKey(TouchLayout.keyAreas[6])) {
                        lifeCount = 0;
                        selectedIndex = 0;
                        return;
                    }
                    break;
                }
                if (lifeCount == 2) {
                    // Two prompt rows, 0 buy and 1 cancel, wrapping.
                    if (InputState.isKeyPressed(InputState.KEY_UP | InputState.KEY_NUM2) || InputState.releaseKey(TouchLayout.keyAreas[7])) {
                        if (--column < 0) {
                            column = 1;
                            return;
                        }
                        break;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_DOWN | InputState.KEY_NUM8) || InputState.releaseKey(TouchLayout.keyAreas[8])) {
                        if (++column > 1) {
                            column = 0;
                            return;
                        }
                        break;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT | InputState.KEY_FIRE | InputState.KEY_NUM5) || InputState.releaseKey(TouchLayout.keyAreas[5]) || InputState.releaseKey(TouchLayout.keyAreas[11])) {
                        switch (column) {
                            case 0: {
                                // Field 11 of the item is its price in prop 11. Buying deducts it,
                                // adds one item and returns to the grid; if prop 11 is short,
                                // event -21 is queued and the prompt stays.
                                short price = DataTable.getItemSlots(recipeIds[selectedIndex], 1)[11];
                                if (currentSprite.getProp(11, false) >= price) {
                                    currentSprite.setProp(false, true, 11, -price);
                                    currentSprite.setEffect(recipeIds[selectedIndex], 1, true);
                                    lifeCount = 1;
                                    EventEngine.activeEvents.insertElementAt(Event.getEventById(-23), 0);
                                    return;
                                }
                                EventEngine.activeEvents.insertElementAt(Event.getEventById(-21), 0);
                                return;
                            }
                            case 1: {
                                lifeCount = 1;
                                column = 0;
                                break;
                            }
                            default:
                                break;
                        }
                        return;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.releaseKey(TouchLayout.keyAreas[6])) {
                        lifeCount = 1;
                        column = 0;
                        return;
                    }
                }
                break;
            }
            case 10: {
                // The cursors are reset before the confirmPending check, so backing out of the
                // category cursor also returns it to category 0.
                if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.releaseKey(TouchLayout.keyAreas[6])) {
                    selectedIndex = 0;
                    column = 0;
                    row = 0;
                    page = 0;
                    if (confirmPending) {
                        confirmPending = false;
                        return;
                    }
                    inputSender.setAction(11, 0);
                    setState((byte) 0);
                } else if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT | InputState.KEY_FIRE | InputState.KEY_NUM5) || InputState.releaseKey(TouchLayout.keyAreas[5]) || InputState.releaseKey(TouchLayout.keyAreas[11])) {
                    // The first confirm enters the category cursor and loads the list for the
                    // current category; the second opens that list in state 11.
                    if (!confirmPending) {
                        confirmPending = true;
                        entries.removeAllElements();
                        filterByType(selectedIndex);
                        return;
                    }
                    confirmState = 0;
                    setState((byte) 11);
                }
                if (confirmPending) {
                    // Up and down stop at categories 0 and 3, and reload the list on every press,
                    // even at an end.
                    if (InputState.isKeyPressed(InputState.KEY_UP | InputState.KEY_NUM2) || InputState.releaseKey(TouchLayout.keyAreas[7])) {
                        if (selectedIndex > 0) {
                            selectedIndex--;
                        }
                        filterByType(selectedIndex);
                    } else if (InputState.isKeyPressed(InputState.KEY_DOWN | InputState.KEY_NUM8) || InputState.releaseKey(TouchLayout.keyAreas[8])) {
                        if (selectedIndex < 3) {
                            selectedIndex++;
                        }
                        filterByType(selectedIndex);
                    }
                }
                // Left and right change tabs only while the category cursor is inactive.
                if (!confirmPending) {
                    if (InputState.isKeyPressed(InputState.KEY_LEFT | InputState.KEY_NUM4) || InputState.releaseKey(TouchLayout.keyAreas[9])) {
                        setState((byte) 1);
                        inputSender.setAction(0, 0);
                        return;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_RIGHT | InputState.KEY_NUM6) || InputState.releaseKey(TouchLayout.keyAreas[10])) {
                        setState((byte) 12);
                        inputSender.setAction(10, 0);
                        return;
                    }
                    break;
                }
                break;
            }
            case 11: {
                if (confirmState == 0) {
                    if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.releaseKey(TouchLayout.keyAreas[6])) {
                        setState((byte) 10);
                        column = 0;
                        return;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT | InputState.KEY_FIRE | InputState.KEY_NUM5) || InputState.releaseKey(TouchLayout.keyAreas[5]) || InputState.releaseKey(TouchLayout.keyAreas[11])) {
                        // Entries of category 3 cannot be sold; confirm on them, or past the end
                        // of the list, does nothing.
                        if (entries.size() > column + page * 5 && selectedIndex != 3) {
                            confirmState = 1;
                            row = 0;
                            return;
                        }
                        break;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_UP | InputState.KEY_NUM2) || InputState.releaseKey(TouchLayout.keyAreas[7])) {
                        if (column > 4) {
                            column -= 5;
                        } else if (page > 0) {
                            page--;
                        }
                        counterJ = -20;
                        return;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_DOWN | InputState.KEY_NUM8) || InputState.releaseKey(TouchLayout.keyAreas[8])) {
                        if (column < 15) {
                            column += 5;
                        } else if (page < 7) {
                            page++;
                        }
                        counterJ = -20;
                        return;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_LEFT | InputState.KEY_NUM4) || InputState.releaseKey(TouchLayout.keyAreas[9])) {
                        if (column > 0) {
                            column--;
                        }
                        counterJ = -20;
                        return;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_RIGHT | InputState.KEY_NUM6) || InputState.releaseKey(TouchLayout.keyAreas[10])) {
                        if (column < 19) {
                            column++;
                        }
                        counterJ = -20;
                        return;
                    }
                    break;
                }
                if (confirmState == 1) {
                    if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.releaseKey(TouchLayout.keyAreas[6])) {
                        confirmState = 0;
                        row = 0;
                        return;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT | InputState.KEY_FIRE | InputState.KEY_NUM5) || InputState.releaseKey(TouchLayout.keyAreas[5]) || InputState.releaseKey(TouchLayout.keyAreas[11])) {
                        switch (row) {
                            case 0: {
                                if (column + page * 5 < entries.size()) {
                                    // selling returns a quarter of the price
                                    short equipId = DataTable.getItemSlots(((Integer) entries.elementAt(column + page * 5)).intValue(), 1)[11];
                                    // Integer division: a price of 150 pays 37, and a price of 3
                                    // pays 0.
                                    currentSprite.setProp(false, true, 11, equipId / 4);
                                    // One item is removed, then the list is rebuilt because the
                                    // entry may be gone.
                                    currentSprite.setEffect(((Integer) entries.elementAt(column + page * 5)).intValue(), -1, true);
                                    confirmState = 0;
                                    filterByType(selectedIndex);
                                    return;
                                }
                                break;
                            }
                            case 1: {
                                confirmState = 0;
                                row = 0;
                                break;
                            }
                            default:
                                break;
                        }
                        return;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_UP | InputState.KEY_NUM2) || InputState.releaseKey(TouchLayout.keyAreas[7])) {
                        // Two rows, 0 sell and 1 cancel, wrapping.
                        if (--row < 0) {
                            row = 1;
                            return;
                        }
                        break;
                    }
                    if ((InputState.isKeyPressed(InputState.KEY_DOWN | InputState.KEY_NUM8) || InputState.releaseKey(TouchLayout.keyAreas[8])) && ++row > 1) {
                        row = 0;
                        return;
                    }
                    break;
                }
                break;
            }
            case 12: {
                // The sub-step blocks are not exclusive, but every forward move returns, so a new
                // sub-step first acts on the next frame.
                if (comboCount == 0) {
                    if (InputState.isKeyPressed(InputState.KEY_LEFT | InputState.KEY_NUM4) || InputState.releaseKey(TouchLayout.keyAreas[9])) {
                        confirmState = 0;
                        setState((byte) 10);
                        filterByType(0);
                        inputSender.setAction(9, 0);
                    } else if (InputState.isKeyPressed(InputState.KEY_RIGHT | InputState.KEY_NUM6) || InputState.releaseKey(TouchLayout.keyAreas[10])) {
                        comboTimer = 0;
                        setState((byte) 13);
                        inputSender.setAction(12, 0);
                    } else if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.releaseKey(TouchLayout.keyAreas[6])) {
                        inputSender.setAction(11, 0);
                        setState((byte) 0);
                    } else if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT | InputState.KEY_FIRE | InputState.KEY_NUM5) || InputState.releaseKey(TouchLayout.keyAreas[5]) || InputState.releaseKey(TouchLayout.keyAreas[11])) {
                        comboCount = 1;
                        // The tree cursor starts on cell 12, the top of the left column.
                        column = 12;
                        return;
                    }
                }
                if (comboCount == 1) {
                    // cell ids by column
                    byte[] columnList1 = {12, 14, 17, 20};
                    byte[] columnList2 = {13, 15, 18, 21, 22};
                    // The lists align by row: index h in each is the same row. The right column
                    // has no cell in row 0, so 0 pads that place; h > 1 on up and h > 0 on right
                    // keep the cursor off it.
                    byte[] columnList3 = {0, 16, 19};
                    if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.releaseKey(TouchLayout.keyAreas[6])) {
                        comboCount = 0;
                        selectedIndex = 0;
                        column = 0;
                        row = 0;
                        page = 0;
                    } else if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT | InputState.KEY_FIRE | InputState.KEY_NUM5) || InputState.releaseKey(TouchLayout.keyAreas[5]) || InputState.releaseKey(TouchLayout.keyAreas[11])) {
                        // Cell ids 12 to 22 map to armorSlots[0] to [10]. A cell whose entry has
                        // no attribute data ignores confirm.
                        if (DataTable.getAttributeValues(armorSlots[column - 12]) != null) {
                            comboCount = 2;
                            return;
                        }
                        break;
                    } else if (InputState.isKeyPressed(InputState.KEY_UP | InputState.KEY_NUM2) || InputState.releaseKey(TouchLayout.keyAreas[7])) {
                        for (int h = 0; h < columnList1.length; h++) {
                            if (column == columnList1[h] && h > 0) {
                                column = columnList1[h - 1];
                                return;
                            }
                        }
                        for (int h = 0; h < columnList2.length; h++) {
                            if (column == columnList2[h] && h > 0) {
                                column = columnList2[h - 1];
                                return;
                            }
                        }
                        for (int h = 0; h < columnList3.length; h++) {
                            if (column == columnList3[h] && h > 1) {
                                column = columnList3[h - 1];
                                return;
                            }
                        }
                    } else if (InputState.isKeyPressed(InputState.KEY_DOWN | InputState.KEY_NUM8) || InputState.releaseKey(TouchLayout.keyAreas[8])) {
                        for (int h = 0; h < columnList1.length; h++) {
                            if (column == columnList1[h] && h < columnList1.length - 1) {
                                column = columnList1[h + 1];
                                return;
                            }
                        }
                        for (int h = 0; h < columnList2.length; h++) {
                            if (column == columnList2[h] && h < columnList2.length - 1) {
                                column = columnList2[h + 1];
                                return;
                            }
                        }
                        for (int h = 0; h < columnList3.length; h++) {
                            if (column == columnList3[h] && h < columnList3.length - 1) {
                                column = columnList3[h + 1];
                                return;
                            }
                        }
                    } else if (InputState.isKeyPressed(InputState.KEY_LEFT | InputState.KEY_NUM4) || InputState.releaseKey(TouchLayout.keyAreas[9])) {
                        for (int h = 0; h < columnList2.length; h++) {
                            // Left keeps the row. 22 has no left neighbour because the left column
                            // has only four rows.
                            if (column == columnList2[h] && h < columnList1.length) {
                                column = columnList1[h];
                                return;
                            }
                        }
                        for (int h = 0; h < columnList3.length; h++) {
                            if (column == columnList3[h] && h < columnList2.length) {
                                column = columnList2[h];
                                return;
                            }
                        }
                    } else if (InputState.isKeyPressed(InputState.KEY_RIGHT | InputState.KEY_NUM6) || InputState.releaseKey(TouchLayout.keyAreas[10])) {
                        for (int h = 0; h < columnList1.length; h++) {
                            // Right keeps the row, so 12 goes to 13. Right from 13 is blocked by h
                            // > 0, so the padding 0 is never reached.
                            if (column == columnList1[h] && h < columnList2.length) {
                                column = columnList2[h];
                                return;
                            }
                        }
                        for (int h = 0; h < columnList2.length; h++) {
                            if (column == columnList2[h] && h < columnList3.length && h > 0) {
                                column = columnList3[h];
                                return;
                            }
                        }
                    }
                }
                if (comboCount == 2) {
                    if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.releaseKey(TouchLayout.keyAreas[6])) {
                        comboCount = 1;
                        row = 0;
                    } else if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT | InputState.KEY_FIRE | InputState.KEY_NUM5) || InputState.releaseKey(TouchLayout.keyAreas[5]) || InputState.releaseKey(TouchLayout.keyAreas[11])) {
                        switch (row) {
                            case 0: {
                                // Upgrading spends item 153, counted by Actor.queryEffect. Checks
                                // in order: fields 9 and 8 equal (-13), prop 12 below field 6
                                // (-16), prerequisite (-15), then field 10 as the 153 cost (-14).
                                int mp = Actor.queryEffect(153);
                                int money = currentSprite.getProp(12, false);
                                short[] cellTemplate = DataTable.getAttributeValues(armorSlots[column - 12]);
                                if (cellTemplate[9] == cellTemplate[8]) {
                                    EventEngine.activeEvents.insertElementAt(Event.getEventById(-13), 0);
                                    break;
                                }
                                if (money >= cellTemplate[6]) {
                                    // a prerequisite cell must be active first
                                    if (cellTemplate[12] != -1) {
                                        // Field 12 names the prerequisite with a 1-based index
                                        // into armorSlots, unlike the cursor's column - 12. It
                                        // counts as met when the prerequisite's field 8 is not 0.
                                        if (DataTable.getAttributeValues(armorSlots[cellTemplate[12] - 1])[8] != 0) {
                                            if (mp >= cellTemplate[10]) {
                                                short newVisorId = cellTemplate[14];
                                                // The slot's id is replaced by field 14 and field 10
                                                // of item 153 is taken; prop 12 is compared but not
                                                // changed here.
                                                armorSlots[column - 12] = newVisorId;
                                                currentSprite.setEffect(153, -cellTemplate[10], true);
                                                comboCount = 1;
                                                EventEngine.activeEvents.insertElementAt(Event.getEventById(-11), 0);
                                                break;
                                            }
                                            EventEngine.activeEvents.insertElementAt(Event.getEventById(-14), 0);
                                            break;
                                        }
                                        EventEngine.activeEvents.insertElementAt(Event.getEventById(-15), 0);
                                        break;
                                    }
                                    if (mp >= cellTemplate[10]) {
                                        short newVisorId = cellTemplate[14];
                                        armorSlots[column - 12] = newVisorId;
                                        currentSprite.setEffect(153, -cellTemplate[10], true);
                                        comboCount = 1;
                                        EventEngine.activeEvents.insertElementAt(Event.getEventById(-11), 0);
                                        break;
                                    }
                                    EventEngine.activeEvents.insertElementAt(Event.getEventById(-14), 0);
                                    break;
                                }
                                EventEngine.activeEvents.insertElementAt(Event.getEventById(-16), 0);
                                break;
                            }
                            case 1: {
                                short[] cellTemplate = DataTable.getAttributeValues(armorSlots[column - 12]);
                                // A cell whose field 8 is 0 counts as not acquired: it cannot go
                                // into a shortcut or satisfy a prerequisite.
                                if (cellTemplate[8] == 0) {
                                    EventEngine.activeEvents.insertElementAt(Event.getEventById(-17), 0);
                                    break;
                                }
                                comboCount = 3;
                                page = 0;
                                return;
                            }
                            case 2:
                                comboCount = 4;
                                inputSender.setAction(15, 0);
                                return;
                            case 3:
                                comboCount = 1;
                                break;
                            default:
                                break;
                        }
                    } else if (InputState.isKeyPressed(InputState.KEY_UP | InputState.KEY_NUM2) || InputState.releaseKey(TouchLayout.keyAreas[7])) {
                        if (--row < 0) {
                            row = 3;
                        }
                    } else if (InputState.isKeyPressed(InputState.KEY_DOWN | InputState.KEY_NUM8) || InputState.releaseKey(TouchLayout.keyAreas[8])) {
                        if (++row > 3) {
                            row = 0;
                        }
                    }
                }
                if (comboCount == 3) {
                    if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.releaseKey(TouchLayout.keyAreas[6])) {
                        comboCount = 2;
                        page = 0;
                        inputSender.setAction(10, 0);
                    } else if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT | InputState.KEY_FIRE | InputState.KEY_NUM5) || InputState.releaseKey(TouchLayout.keyAreas[5]) || InputState.releaseKey(TouchLayout.keyAreas[11])) {
                        // a cell sits in at most one shortcut slot
                        for (int h = 0; h < SpriteLayer.hero.tips.length; h++) {
                            // Any slot already holding this cell is cleared before slot page is
                            // set, so assigning it again moves it.
                            if (SpriteLayer.hero.tips[h] == armorSlots[column - 12]) {
                                SpriteLayer.hero.tips[h] = -1;
                            }
                        }
                        SpriteLayer.hero.tips[page] = armorSlots[column - 12];
                        comboCount = 2;
                        page = 0;
                    } else if (InputState.isKeyPressed(InputState.KEY_UP | InputState.KEY_NUM2) || InputState.releaseKey(TouchLayout.keyAreas[7])) {
                        // Five shortcut slots, page 0 to 4, wrapping.
                        if (--page < 0) {
                            page = 4;
                        }
                    } else if (InputState.isKeyPressed(InputState.KEY_DOWN | InputState.KEY_NUM8) || InputState.releaseKey(TouchLayout.keyAreas[8])) {
                        if (++page > 4) {
                            page = 0;
                        }
                    }
                }
                if (comboCount == 4) {
                    if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.releaseKey(TouchLayout.keyAreas[6])) {
                        comboCount = 1;
                        inputSender.setAction(10, 0);
                        return;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT | InputState.KEY_FIRE | InputState.KEY_NUM5) || InputState.releaseKey(TouchLayout.keyAreas[5]) || InputState.releaseKey(TouchLayout.keyAreas[11])) {
                        comboCount = 1;
                        inputSender.setAction(10, 0);
                        return;
                    }
                    break;
                }
                break;
            }
            case 13: {
                if (comboTimer == 0) {
                    if (InputState.isKeyPressed(InputState.KEY_LEFT | InputState.KEY_NUM4) || InputState.releaseKey(TouchLayout.keyAreas[9])) {
                        comboCount = 0;
                        setState((byte) 12);
                        inputSender.setAction(10, 0);
                    } else if (InputState.isKeyPressed(InputState.KEY_RIGHT | InputState.KEY_NUM6) || InputState.releaseKey(TouchLayout.keyAreas[10])) {
                        setState((byte) 5);
                        inputSender.setAction(4, 0);
                    } else if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.releaseKey(TouchLayout.keyAreas[6])) {
                        inputSender.setAction(11, 0);
                        setState((byte) 0);
                    } else if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT | InputState.KEY_FIRE | InputState.KEY_NUM5) || InputState.releaseKey(TouchLayout.keyAreas[5]) || InputState.releaseKey(TouchLayout.keyAreas[11])) {
                        // The tree opens only once systemIntValues[0] reaches 15; otherwise it
                        // queues event -27.
                        if (EventEngine.systemIntValues[0] < 15) {
                            EventEngine.activeEvents.insertElementAt(Event.getEventById(-27), 0);
                            return;
                        }
                        comboTimer = 1;
                        column = 1;
                        return;
                    }
                }
                if (comboTimer == 1) {
                    // Cell ids by column, aligned by row: left 1, 3, 5 and right 2, 4, 6, 7. Ids 1
                    // to 7 map to accessorySlots[0] to [6]; 7 has no left neighbour.
                    byte[] columnList1 = {1, 3, 5};
                    byte[] columnList2 = {2, 4, 6, 7};
                    if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.releaseKey(TouchLayout.keyAreas[6])) {
                        comboTimer = 0;
                        selectedIndex = 0;
                        column = 0;
                        row = 0;
                        page = 0;
                    } else if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT | InputState.KEY_FIRE | InputState.KEY_NUM5) || InputState.releaseKey(TouchLayout.keyAreas[5]) || InputState.releaseKey(TouchLayout.keyAreas[11])) {
                        if (DataTable.getShopValues(accessorySlots[column - 1]) != null) {
                            comboTimer = 2;
                            return;
                        }
                        break;
                    } else if (InputState.isKeyPressed(InputState.KEY_UP | InputState.KEY_NUM2) || InputState.releaseKey(TouchLayout.keyAreas[7])) {
                        for (int h = 0; h < columnList1.length; h++) {
                            if (column == columnList1[h] && h > 0) {
                                column = columnList1[h - 1];
                                return;
                            }
                        }
                        for (int h = 0; h < columnList2.length; h++) {
                            if (column == columnList2[h] && h > 0) {
                                column = columnList2[h - 1];
                                return;
                            }
                        }
                    } else if (InputState.isKeyPressed(InputState.KEY_DOWN | InputState.KEY_NUM8) || InputState.releaseKey(TouchLayout.keyAreas[8])) {
                        for (int h = 0; h < columnList1.length; h++) {
                            if (column == columnList1[h] && h < columnList1.length - 1) {
                                column = columnList1[h + 1];
                                return;
                            }
                        }
                        for (int h = 0; h < columnList2.length; h++) {
                            if (column == columnList2[h] && h < columnList2.length - 1) {
                                column = columnList2[h + 1];
                                return;
                            }
                        }
                    } else if (InputState.isKeyPressed(InputState.KEY_LEFT | InputState.KEY_NUM4) || InputState.releaseKey(TouchLayout.keyAreas[9])) {
                        for (int h = 0; h < columnList2.length; h++) {
                            if (column == columnList2[h] && h < columnList1.length) {
                                column = columnList1[h];
                                return;
                            }
                        }
                    } else if (InputState.isKeyPressed(InputState.KEY_RIGHT | InputState.KEY_NUM6) || InputState.releaseKey(TouchLayout.keyAreas[10])) {
                        for (int h = 0; h < columnList1.length; h++) {
                            if (column == columnList1[h] && h < columnList2.length) {
                                column = columnList2[h];
                                return;
                            }
                        }
                    }
                }
                if (comboTimer == 2) {
                    if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.releaseKey(TouchLayout.keyAreas[6])) {
                        comboTimer = 1;
                        row = 0;
                    } else if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT | InputState.KEY_FIRE | InputState.KEY_NUM5) || InputState.releaseKey(TouchLayout.keyAreas[5]) || InputState.releaseKey(TouchLayout.keyAreas[11])) {
                        switch (row) {
                            case 0: {
                                // Upgrading spends item 154. Checks in order: fields 11 and 10
                                // equal (-13), prop 12 below field 15 (-16), prerequisite (-15),
                                // then field 12 as the cost (-18). The prerequisite comes from
                                // field 13, 1-based, and is met when its field 10 is not 0.
                                int mp = Actor.queryEffect(154);
                                int money = currentSprite.getProp(12, false);
                                short[] cellTemplate = DataTable.getShopValues(accessorySlots[column - 1]);
                                if (cellTemplate[11] == cellTemplate[10]) {
                                    EventEngine.activeEvents.insertElementAt(Event.getEventById(-13), 0);
                                    break;
                                }
                                if (money >= cellTemplate[15]) {
                                    if (cellTemplate[13] != -1) {
                                        if (DataTable.getShopValues(accessorySlots[cellTemplate[13] - 1])[10] != 0) {
                                            if (mp >= cellTemplate[12]) {
                                                short newNormId = cellTemplate[14];
                                                short[] cellTemplate2 = DataTable.getShopValues(newNormId);
                                                accessorySlots[column - 1] = newNormId;
                                                // Each stat gains the new entry's percentage of its
                                                // base value in propertyTable[i][0], with integer
                                                // division: 5 percent of 230 adds 11. Nothing is
                                                // subtracted, so additions from earlier levels
                                                // remain.
                                                currentSprite.setProp(false, true, 0, cellTemplate2[0] * currentSprite.propertyTable[0][0] / 100);
                                                currentSprite.setProp(false, true, 1, cellTemplate2[1] * currentSprite.propertyTable[1][0] / 100);
                                                currentSprite.setProp(false, true, 2, cellTemplate2[2] * currentSprite.propertyTable[2][0] / 100);
                                                currentSprite.setProp(false, true, 3, cellTemplate2[3] * currentSprite.propertyTable[3][0] / 100);
                                                currentSprite.setProp(false, true, 4, cellTemplate2[4] * currentSprite.propertyTable[4][0] / 100);
                                                currentSprite.setProp(false, true, 5, cellTemplate2[5] * currentSprite.propertyTable[5][0] / 100);
                                                currentSprite.setProp(false, true, 6, cellTemplate2[6] * currentSprite.propertyTable[6][0] / 100);
                                                currentSprite.setProp(false, true, 7, cellTemplate2[7] * currentSprite.propertyTable[7][0] / 100);
                                                currentSprite.setProp(false, true, 8, cellTemplate2[8] * currentSprite.propertyTable[8][0] / 100);
                                                currentSprite.setProp(false, true, 9, cellTemplate2[9] * currentSprite.propertyTable[9][0] / 100);
                                                currentSprite.setEffect(154, -cellTemplate2[12], true);
                                                comboTimer = 1;
                                                EventEngine.activeEvents.insertElementAt(Event.getEventById(-11), 0);
                                                break;
                                            }
                                            EventEngine.activeEvents.insertElementAt(Event.getEventById(-18), 0);
                                            break;
                                        }
                                        EventEngine.activeEvents.insertElementAt(Event.getEventById(-15), 0);
                                        break;
                                    }
                                    if (mp >= cellTemplate[12]) {
                                        short newNormId2 = cellTemplate[14];
                                        short[] cellTemplate2 = DataTable.getShopValues(newNormId2);
                                        accessorySlots[column - 1] = newNormId2;
                                        currentSprite.setProp(false, true, 0, cellTemplate2[0] * currentSprite.propertyTable[0][0] / 100);
                                        currentSprite.setProp(false, true, 1, cellTemplate2[1] * currentSprite.propertyTable[1][0] / 100);
                                        currentSprite.setProp(false, true, 2, cellTemplate2[2] * currentSprite.propertyTable[2][0] / 100);
                                        currentSprite.setProp(false, true, 3, cellTemplate2[3] * currentSprite.propertyTable[3][0] / 100);
                                        currentSprite.setProp(false, true, 4, cellTemplate2[4] * currentSprite.propertyTable[4][0] / 100);
                                        currentSprite.setProp(false, true, 5, cellTemplate2[5] * currentSprite.propertyTable[5][0] / 100);
                                        currentSprite.setProp(false, true, 6, cellTemplate2[6] * currentSprite.propertyTable[6][0] / 100);
                                        currentSprite.setProp(false, true, 7, cellTemplate2[7] * currentSprite.propertyTable[7][0] / 100);
                                        currentSprite.setProp(false, true, 8, cellTemplate2[8] * currentSprite.propertyTable[8][0] / 100);
                                        currentSprite.setProp(false, true, 9, cellTemplate2[9] * currentSprite.propertyTable[9][0] / 100);
                                        currentSprite.setEffect(154, -cellTemplate2[12], true);
                                        comboTimer = 1;
                                        EventEngine.activeEvents.insertElementAt(Event.getEventById(-11), 0);
                                        break;
                                    }
                                    EventEngine.activeEvents.insertElementAt(Event.getEventById(-18), 0);
                                    break;
                                }
                                EventEngine.activeEvents.insertElementAt(Event.getEventById(-16), 0);
                                break;
                            }
                            case 1:
                                comboTimer = 3;
                                inputSender.setAction(15, 0);
                                row = 0;
                                return;
                            case 2:
                                row = 0;
                                comboTimer = 1;
                                break;
                            default:
                                break;
                        }
                    } else if (InputState.isKeyPressed(InputState.KEY_UP | InputState.KEY_NUM2) || InputState.releaseKey(TouchLayout.keyAreas[7])) {
                        if (--row < 0) {
                            row = 2;
                        }
                    } else if (InputState.isKeyPressed(InputState.KEY_DOWN | InputState.KEY_NUM8) || InputState.releaseKey(TouchLayout.keyAreas[8])) {
                        if (++row > 2) {
                            row = 0;
                        }
                    }
                }
                if (comboTimer == 3) {
                    if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.releaseKey(TouchLayout.keyAreas[6])) {
                        comboTimer = 1;
                        inputSender.setAction(12, 0);
                        return;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT | InputState.KEY_FIRE | InputState.KEY_NUM5) || InputState.releaseKey(TouchLayout.keyAreas[5]) || InputState.releaseKey(TouchLayout.keyAreas[11])) {
                        comboTimer = 1;
                        inputSender.setAction(12, 0);
                        return;
                    }
                    break;
                }
                break;
            }
            case 14: {
                // Same 7 x 4 goods grid as state 9, read from bagItems.
                if (craftMode == 0) {
                    if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.releaseKey(TouchLayout.keyAreas[6])) {
                        inputSender.setAction(11, 0);
                        setState((byte) 0);
                        selectedIndex = 0;
                        return;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT | InputState.KEY_FIRE | InputState.KEY_NUM5) || InputState.releaseKey(TouchLayout.keyAreas[5]) || InputState.releaseKey(TouchLayout.keyAreas[11])) {
                        if (bagItems[selectedIndex] != -1) {
                            craftMode = 1;
                            return;
                        }
                        break;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_UP | InputState.KEY_NUM2) || InputState.releaseKey(TouchLayout.keyAreas[7])) {
                        if (selectedIndex > 6) {
                            selectedIndex -= 7;
                        }
                        counterJ = -20;
                        return;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_DOWN | InputState.KEY_NUM8) || InputState.releaseKey(TouchLayout.keyAreas[8])) {
                        if (selectedIndex < 21) {
                            selectedIndex += 7;
                        }
                        counterJ = -20;
                        return;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_LEFT | InputState.KEY_NUM4) || InputState.releaseKey(TouchLayout.keyAreas[9])) {
                        if (selectedIndex > 0) {
                            selectedIndex--;
                        }
                        counterJ = -20;
                        return;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_RIGHT | InputState.KEY_NUM6) || InputState.releaseKey(TouchLayout.keyAreas[10])) {
                        if (selectedIndex < 27) {
                            selectedIndex++;
                        }
                        counterJ = -20;
                        return;
                    }
                    break;
                }
                if (craftMode == 1) {
                    if (InputState.isKeyPressed(InputState.KEY_UP | InputState.KEY_NUM2) || InputState.releaseKey(TouchLayout.keyAreas[7])) {
                        if (--column < 0) {
                            column = 1;
                            return;
                        }
                        break;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_DOWN | InputState.KEY_NUM8) || InputState.releaseKey(TouchLayout.keyAreas[8])) {
                        if (++column > 1) {
                            column = 0;
                            return;
                        }
                        break;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT | InputState.KEY_FIRE | InputState.KEY_NUM5) || InputState.releaseKey(TouchLayout.keyAreas[5]) || InputState.releaseKey(TouchLayout.keyAreas[11])) {
                        // A purchase closes the prompt and keeps the grid on the same cell. If
                        // prop 11 is short, event -21 is queued and the prompt stays.
                        short price = DataTable.getItemSlots(bagItems[selectedIndex], 1)[11];
                        if (currentSprite.getProp(11, false) >= price) {
                            currentSprite.setProp(false, true, 11, -price);
                            currentSprite.setEffect(bagItems[selectedIndex], 1, true);
                            craftMode = 0;
                            EventEngine.activeEvents.insertElementAt(Event.getEventById(-23), 0);
                            break;
                        }
                        EventEngine.activeEvents.insertElementAt(Event.getEventById(-21), 0);
                        return;
                    }
                    if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.releaseKey(TouchLayout.keyAreas[6])) {
                        craftMode = 0;
                        column = 0;
                        return;
                    }
                }
                break;
            }
            case 15: {
                // Either soft key returns to state 0.
                if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.releaseKey(TouchLayout.keyAreas[6])) {
                    setState((byte) 0);
                    inputSender.setAction(11, 0);
                    return;
                }
                if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT) || InputState.releaseKey(TouchLayout.keyAreas[5]) || InputState.releaseKey(TouchLayout.keyAreas[11])) {
                    setState((byte) 0);
                    inputSender.setAction(11, 0);
                    break;
                }
                break;
            }
            case 16: {
                if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.releaseKey(TouchLayout.keyAreas[6])) {
                    setState((byte) 1);
                    inputSender.setAction(0, 0);
                    return;
                }
                if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT | InputState.KEY_FIRE | InputState.KEY_NUM5) || InputState.releaseKey(TouchLayout.keyAreas[5]) || InputState.releaseKey(TouchLayout.keyAreas[11])) {
                    setState((byte) 1);
                    inputSender.setAction(0, 0);
                    return;
                }
                break;
            }
            case 17: {
                // All three triggers close the popup the same way, so the pairing of touch areas
                // with soft keys changes nothing.
                if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.releaseKey(TouchLayout.keyAreas[5]) || InputState.releaseKey(TouchLayout.keyAreas[11])) {
                    inputSender.setAction(11, 0);
                    setState((byte) 0);
                    idleTicks = 0;
                } else if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT) || InputState.releaseKey(TouchLayout.keyAreas[6])) {
                    inputSender.setAction(11, 0);
                    setState((byte) 0);
                    idleTicks = 0;
                } else if (EventEngine.INSTANCE.messageSender.finished || EventEngine.hasActiveEvents()) {
                    inputSender.setAction(11, 0);
                    setState((byte) 0);
                    idleTicks = 0;
                }

                // close on its own after a while
                if (idleTicks >= 15 * layerCount) {
                    inputSender.setAction(11, 0);
                    setState((byte) 0);
                    idleTicks = 0;
                    return;
                }
                break;
            }
            case 18: {
                // No key is read in state 18, and this method never leaves it.
                battleView.update();
                return;
            }
            case 19: {
                // Either soft key or dialog area 3 closes the help; dismissed is set before the
                // state changes.
                if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT) || InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.releaseKey(TouchLayout.dialogAreas[3])) {
                    menu.dismissed = true;
                    setState((byte) 7);
                    inputSender.setAction(6, 0);
                    return;
                }
                break;
            }
            case 20: {
                // Any key, or a touch anywhere on screen, shows tip 1 and raises flagA; the state
                // is left as it is.
                if (InputState.anyKeyPressed() || InputState.consumePointerInBounds(0, 0, GameUtil.screenWidth, GameUtil.screenHeight)) {
                    GameCanvas.showTip(1);
                    flagA = true;
                    return;
                }
                break;
            }
            case 21: {
                if (InputState.isKeyPressed(InputState.KEY_SOFT_RIGHT) || InputState.releaseKey(TouchLayout.keyAreas[6])) {
                    // Returns to the menu with the cursor on entry 4, the purchase entry.
                    selectedIndex = 4;
                    setState((byte) 7);
                    inputSender.setAction(6, 0);
                    return;
                }
                if (InputState.isKeyPressed(InputState.KEY_UP | InputState.KEY_NUM2) || InputState.releaseKey(TouchLayout.keyAreas[7])) {
                    if (selectedIndex > 0) {
                        selectedIndex--;
                        return;
                    }
                    selectedIndex = 4;
                    return;
                }
                if (InputState.isKeyPressed(InputState.KEY_DOWN | InputState.KEY_NUM8) || InputState.releaseKey(TouchLayout.keyAreas[8])) {
                    if (selectedIndex < 4) {
                        selectedIndex++;
                        return;
                    }
                    selectedIndex = 0;
                    return;
                }
                if (InputState.isKeyPressed(InputState.KEY_SOFT_LEFT | InputState.KEY_NUM5 | InputState.KEY_FIRE) || InputState.releaseKey(TouchLayout.keyAreas[5]) || InputState.releaseKey(TouchLayout.keyAreas[11])) {
                    // one-time rewards can be bought only once
                    switch (selectedIndex) {
                        // Entries 0, 2 and 4 check rewardFlags and queue event -28 once bought;
                        // entries 1 and 3 can be bought repeatedly.
                        case 0:
                            if (PurchaseMenu.rewardFlags[0] == 0) {
                                ProductDialogs.showPurchaseDialog(0, 0, 0, 0, (byte) 1);
                                return;
                            }
                            EventEngine.activeEvents.insertElementAt(Event.getEventById(-28), 0);
                            return;
                        case 1:
                            ProductDialogs.showPurchaseDialog(1, 0, 1, 1, (byte) 3);
                            return;
                        case 2:
                            if (PurchaseMenu.rewardFlags[2] == 0) {
                                ProductDialogs.showPurchaseDialog(2, 0, 2, 2, (byte) 5);
                                return;
                            }
                            EventEngine.activeEvents.insertElementAt(Event.getEventById(-28), 0);
                            return;
                        case 3:
                            ProductDialogs.showPurchaseDialog(3, 0, 3, 3, (byte) 7);
                            return;
                        case 4:
                            if (PurchaseMenu.rewardFlags[4] == 0) {
                                ProductDialogs.showPurchaseDialog(4, 0, 4, 4, (byte) 9);
                                return;
                            }
                            EventEngine.activeEvents.insertElementAt(Event.getEventById(-28), 0);
                            return;
                        default:
                            return;
                    }
                }
                break;
            }
            default:
                break;
        }
    }

}
