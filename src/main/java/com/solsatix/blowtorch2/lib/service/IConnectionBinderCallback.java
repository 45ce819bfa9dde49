/*
 * Defines a one-way Binder callback contract, in which each call packs its arguments into a
 * Parcel, sends them as a numbered transaction and returns without waiting for the receiver. A
 * sender gets an implementation from Stub.asInterface. Within the same process that is the Stub
 * object itself, so calls are direct method calls. Across processes it is a Proxy, which writes
 * the interface token, then each argument in declaration order, and submits the transaction
 * flagged one-way. On the receiving side, Stub.onTransact checks the token, reads the arguments
 * back in the same order and calls the matching abstract method. The transaction numbers, argument
 * order, boolean-as-int encoding and null markers form the shared protocol, so any change must be
 * made on both sides; Default gives empty bodies for every method.
 */
package com.solsatix.blowtorch2.lib.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;

/**
 * Every method is fire-and-forget. The Proxy sends each call one-way, so none can return data, and
 * a RemoteException can only come from the transport (for example a dead remote process), never
 * from the receiver's method body. Receivers implement this by extending Stub.
 */
public interface IConnectionBinderCallback extends IInterface {
    /**
     * Serves three roles: the token written first into every outgoing Parcel, the token checked by
     * Stub.onTransact, and the key under which Stub registers itself for local lookup. Both
     * processes must agree on it exactly, or every transaction fails the token check.
     */
    String DESCRIPTOR = "com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback";

    /**
     * Sent as transaction 77 carrying two ints, layoutMode first and dividerPosition second.
     * Swapping the write or read order on either side would silently exchange the two values.
     */
    void applySplit(int layoutMode, int dividerPosition) throws RemoteException;

    /**
     * Sent as transaction 42 with a single string; a null buttonId is written as a null string and
     * arrives as null.
     */
    void buttonHeat(String buttonId) throws RemoteException;

    /**
     * Sent as transaction 71 with one string argument.
     */
    void chatInboxUpdated(String selection) throws RemoteException;

    /**
     * Sent as transaction 41 with no arguments beyond the interface token.
     */
    void clearAllButtons() throws RemoteException;

    /**
     * Sent as transaction 81, the highest code in use, with no arguments.
     */
    void clearInputBar() throws RemoteException;

    /**
     * Sent as transaction 80 with no arguments.
     */
    void closeChatPanel() throws RemoteException;

    /**
     * Sent as transaction 1 as a length-prefixed byte array. A null array is written with a
     * negative length and is rebuilt as null, so receivers must accept null.
     */
    void dataIncoming(byte[] data) throws RemoteException;

    /**
     * Sent as transaction 9 with pluginName then message, both as strings.
     */
    void displayPluginSaveError(String pluginName, String message) throws RemoteException;

    /**
     * Sent as transaction 8 with one string.
     */
    void displaySaveError(String message) throws RemoteException;

    /**
     * Sent as transaction 7 with one string.
     */
    void displayXMLError(String message) throws RemoteException;

    /**
     * Sent as transaction 38 with one string.
     */
    void doDisconnectNotice(String message) throws RemoteException;

    /**
     * Sent as transaction 39 with one int, passed through unchanged; no range is checked on either
     * side.
     */
    void doLineBreak(int count) throws RemoteException;

    /**
     * Sent as transaction 67 with intensity then duration as ints; neither side validates or
     * clamps them.
     */
    void doVibrateBell(int intensity, int duration) throws RemoteException;

    /**
     * Sent as transaction 68 with four ints in the order intensity, duration, count, gap; the
     * receiver reads exactly four ints in that order.
     */
    void doVibrateBellBurst(int intensity, int duration, int count, int gap) throws RemoteException;

    /**
     * Sent as transaction 16 with no arguments.
     */
    void doVisualBell() throws RemoteException;

    /**
     * Sent as transaction 10 with one int.
     */
    void executeColorDebug(int type) throws RemoteException;

    /**
     * Sent as transaction 75 with one int.
     */
    void executeGrabber(int type) throws RemoteException;

    /**
     * Sent as transaction 76 with one int.
     */
    void executePrefixPick(int type) throws RemoteException;

    /**
     * Sent as transaction 63 with one int.
     */
    void extraTextUi(int mode) throws RemoteException;

    /**
     * Sent as transaction 64 with one int.
     */
    void frameUi(int mode) throws RemoteException;

    /**
     * Sent as transaction 65 with one int.
     */
    void gaugeWidgetUi(int mode) throws RemoteException;

    /**
     * Sent as transaction 66 with addValue then upValue as strings, not numbers, so any parsing
     * happens in the receiver.
     */
    void gaugeWidgetValues(String addValue, String upValue) throws RemoteException;

    /**
     * Sent as transaction 3 with one string.
     */
    void htmlDataIncoming(String html) throws RemoteException;

    /**
     * Sent as transaction 28 with no arguments.
     */
    void inputBarCopy() throws RemoteException;

    /**
     * Sent as transaction 33 with one int. A negative delta travels unchanged, because ints are
     * written and read as signed 32-bit values.
     */
    void inputBarCursorStep(int delta) throws RemoteException;

    /**
     * Sent as transaction 32 with no arguments.
     */
    void inputBarCursorToEnd() throws RemoteException;

    /**
     * Sent as transaction 31 with no arguments.
     */
    void inputBarCursorToStart() throws RemoteException;

    /**
     * Sent as transaction 34 with one int.
     */
    void inputBarCursorVertical(int direction) throws RemoteException;

    /**
     * Sent as transaction 30 with no arguments.
     */
    void inputBarCut() throws RemoteException;

    /**
     * Sent as transaction 35 with one int.
     */
    void inputBarEditTools(int command) throws RemoteException;

    /**
     * Sent as transaction 73 with one int.
     */
    void inputBarHistory(int direction) throws RemoteException;

    /**
     * Sent as transaction 20 with one string.
     */
    void inputBarInsertLiteral(String literal) throws RemoteException;

    /**
     * Sent as transaction 19 with one string.
     */
    void inputBarInsertWord(String word) throws RemoteException;

    /**
     * Sent as transaction 29 with no arguments.
     */
    void inputBarPaste() throws RemoteException;

    /**
     * Sent as transaction 27 with no arguments.
     */
    void inputBarSelectAll() throws RemoteException;

    /**
     * Sent as transaction 11 with no arguments. Because the call is one-way, the sender cannot
     * tell when or whether the receiver acted on it.
     */
    void invokeDirtyExit() throws RemoteException;

    /**
     * Sent as transaction 14 with one string, passed through as-is.
     */
    void launchUrl(String url) throws RemoteException;

    /**
     * Sent as transaction 6 with no arguments.
     */
    void loadSettings() throws RemoteException;

    /**
     * Sent as transaction 51 with no arguments.
     */
    void loadWindowSettings() throws RemoteException;

    /**
     * Sent as transaction 47 with one int.
     */
    void luaOmg(int errorType) throws RemoteException;

    /**
     * Sent as transaction 62 with one int.
     */
    void mapperUi(int mode) throws RemoteException;

    /**
     * Sent as transaction 53 with no arguments.
     */
    void markSettingsDirty() throws RemoteException;

    /**
     * Sent as transaction 52 with no arguments.
     */
    void markWindowsDirty() throws RemoteException;

    /**
     * Sent as transaction 69 with no arguments.
     */
    void openChatPanel() throws RemoteException;

    /**
     * Sent as transaction 72 with one string.
     */
    void openChatThread(String threadVar) throws RemoteException;

    /**
     * Sent as transaction 70 with no arguments.
     */
    void openLogHistory() throws RemoteException;

    /**
     * Sent as transaction 21 with no arguments.
     */
    void openOptions() throws RemoteException;

    /**
     * Sent as transaction 36 with one string, which may be null.
     */
    void openScrollbackSearch(String initialQuery) throws RemoteException;

    /**
     * Sent as transaction 25 with the string word first, then the int mode.
     */
    void pickCompletion(String word, int mode) throws RemoteException;

    /**
     * Sent as transaction 2, the only call with a typed-object argument. A marker int (1 or 0)
     * precedes the text, so a null CharSequence arrives as null rather than failing to unparcel.
     */
    void processedDataIncoming(CharSequence text) throws RemoteException;

    /**
     * Sent as transaction 26 with prompt then seedText, both strings.
     */
    void promptLine(String prompt, String seedText) throws RemoteException;

    /**
     * Sent as transaction 5 as a length-prefixed byte array; null round-trips as null.
     */
    void rawBufferIncoming(byte[] data) throws RemoteException;

    /**
     * Sent as transaction 4 as a length-prefixed byte array; null round-trips as null.
     */
    void rawDataIncoming(byte[] data) throws RemoteException;

    /**
     * Sent as transaction 50 with no arguments.
     */
    void reloadBuffer() throws RemoteException;

    /**
     * Sent as transaction 40 with one string.
     */
    void reloadButtons(String pane) throws RemoteException;

    /**
     * Sent as transaction 78 with one string.
     */
    void runUiAction(String action) throws RemoteException;

    /**
     * Sent as transaction 37 with one signed int.
     */
    void scrollbackSearchNav(int delta) throws RemoteException;

    /**
     * Sent as transaction 60. The boolean travels as an int, 1 or 0, and any nonzero value read
     * back counts as true.
     */
    void setCompatibilityMode(boolean enabled) throws RemoteException;

    /**
     * Sent as transaction 55 with the boolean encoded as an int.
     */
    void setGrowInputBar(boolean enabled) throws RemoteException;

    /**
     * Sent as transaction 54 with the boolean encoded as an int.
     */
    void setKeepLast(boolean enabled) throws RemoteException;

    /**
     * Sent as transaction 57 with the boolean encoded as an int.
     */
    void setKeepScreenOn(boolean enabled) throws RemoteException;

    /**
     * Sent as transaction 56 with one int, passed through unchanged.
     */
    void setOrientation(int mode) throws RemoteException;

    /**
     * Sent as transaction 61 with the boolean encoded as an int.
     */
    void setRegexWarning(boolean enabled) throws RemoteException;

    /**
     * Sent as transaction 17 with the boolean encoded as an int.
     */
    void setScreenMode(boolean enabled) throws RemoteException;

    /**
     * Sent as transaction 58 with the boolean encoded as an int.
     */
    void setUseFullscreenEditor(boolean enabled) throws RemoteException;

    /**
     * Sent as transaction 59 with the boolean encoded as an int.
     */
    void setUseSuggestions(boolean enabled) throws RemoteException;

    /**
     * Sent as transaction 79 with no arguments.
     */
    void showChatPanel() throws RemoteException;

    /**
     * Sent as transaction 13 with one string.
     */
    void showDialog(String message) throws RemoteException;

    /**
     * Sent as transaction 18 with one string followed by five booleans, each an int. The receiver
     * reads them positionally, so adding, dropping or reordering any flag would shift every later
     * one.
     */
    void showKeyBoard(String pickerPair, boolean defFull, boolean newState, boolean multi, boolean onStartup, boolean hide) throws RemoteException;

    /**
     * Sent as transaction 15 with four strings in declaration order. All four share a type, so a
     * reorder on one side would not fail; values would just land in the wrong parameters.
     */
    void showMcpSimpleEdit(String event, String newValue, String editedContent, String role) throws RemoteException;

    /**
     * Sent as transaction 12 with the string first and then the boolean as an int.
     */
    void showMessage(String message, boolean allowMarkup) throws RemoteException;

    /**
     * Sent as transaction 74 with no arguments.
     */
    void stepBack() throws RemoteException;

    /**
     * Sent as transaction 49 with one string.
     */
    void switchTo(String categoryId) throws RemoteException;

    /**
     * Sent as transaction 45 with one int; no range check is applied on either side.
     */
    void updateEnemy(int pct) throws RemoteException;

    /**
     * Sent as transaction 43 with three ints in the order maxHealth, maxMana, maxMove.
     */
    void updateMaxVitals(int maxHealth, int maxMana, int maxMove) throws RemoteException;

    /**
     * Sent as transaction 48 with one string.
     */
    void updateTriggerDebugString(String triggerDebug) throws RemoteException;

    /**
     * Sent as transaction 44 with three ints in the order health, mana, move. It shares that
     * layout with updateMaxVitals, so only the transaction number tells the two apart.
     */
    void updateVitals(int health, int mana, int move) throws RemoteException;

    /**
     * Sent as transaction 46 with five ints. The receiver reads exactly five in order, so for
     * example the fourth int written always lands in warpoints.
     */
    void updateVitals2(int exp, int expNext, int spellpoints, int warpoints, int enemyPct) throws RemoteException;

    /**
     * Sent as transaction 24 with category then word as strings.
     */
    void vocabularyForget(String category, String word) throws RemoteException;

    /**
     * Sent as transaction 23 with one string.
     */
    void vocabularyReset(String category) throws RemoteException;

    /**
     * Sent as transaction 22 with category then text as strings.
     */
    void vocabularyText(String category, String text) throws RemoteException;

    /**
     * Receiving side of the protocol. A concrete subclass implements the callback methods, and the
     * Binder framework delivers incoming transactions to onTransact, which decodes them. Calls
     * arriving from another process run on that process's Binder threads, not its main thread, so
     * implementations that touch UI must hand work over themselves.
     */
    public static abstract class Stub extends Binder implements IConnectionBinderCallback {
        /**
         * The transaction codes are listed alphabetically by method, not by number. Together they
         * use each value from 1 to 81 exactly once. The Proxy and onTransact must use the same
         * number for each method, so reusing or renumbering one code would route calls to the
         * wrong handler or mis-read their arguments.
         */
        static final int TRANSACTION_applySplit = 77;
        static final int TRANSACTION_buttonHeat = 42;
        static final int TRANSACTION_chatInboxUpdated = 71;
        static final int TRANSACTION_clearAllButtons = 41;
        static final int TRANSACTION_clearInputBar = 81;
        static final int TRANSACTION_closeChatPanel = 80;
        static final int TRANSACTION_dataIncoming = 1;
        static final int TRANSACTION_displayPluginSaveError = 9;
        static final int TRANSACTION_displaySaveError = 8;
        static final int TRANSACTION_displayXMLError = 7;
        static final int TRANSACTION_doDisconnectNotice = 38;
        static final int TRANSACTION_doLineBreak = 39;
        static final int TRANSACTION_doVibrateBell = 67;
        static final int TRANSACTION_doVibrateBellBurst = 68;
        static final int TRANSACTION_doVisualBell = 16;
        static final int TRANSACTION_executeColorDebug = 10;
        static final int TRANSACTION_executeGrabber = 75;
        static final int TRANSACTION_executePrefixPick = 76;
        static final int TRANSACTION_extraTextUi = 63;
        static final int TRANSACTION_frameUi = 64;
        static final int TRANSACTION_gaugeWidgetUi = 65;
        static final int TRANSACTION_gaugeWidgetValues = 66;
        static final int TRANSACTION_htmlDataIncoming = 3;
        static final int TRANSACTION_inputBarCopy = 28;
        static final int TRANSACTION_inputBarCursorStep = 33;
        static final int TRANSACTION_inputBarCursorToEnd = 32;
        static final int TRANSACTION_inputBarCursorToStart = 31;
        static final int TRANSACTION_inputBarCursorVertical = 34;
        static final int TRANSACTION_inputBarCut = 30;
        static final int TRANSACTION_inputBarEditTools = 35;
        static final int TRANSACTION_inputBarHistory = 73;
        static final int TRANSACTION_inputBarInsertLiteral = 20;
        static final int TRANSACTION_inputBarInsertWord = 19;
        static final int TRANSACTION_inputBarPaste = 29;
        static final int TRANSACTION_inputBarSelectAll = 27;
        static final int TRANSACTION_invokeDirtyExit = 11;
        static final int TRANSACTION_launchUrl = 14;
        static final int TRANSACTION_loadSettings = 6;
        static final int TRANSACTION_loadWindowSettings = 51;
        static final int TRANSACTION_luaOmg = 47;
        static final int TRANSACTION_mapperUi = 62;
        static final int TRANSACTION_markSettingsDirty = 53;
        static final int TRANSACTION_markWindowsDirty = 52;
        static final int TRANSACTION_openChatPanel = 69;
        static final int TRANSACTION_openChatThread = 72;
        static final int TRANSACTION_openLogHistory = 70;
        static final int TRANSACTION_openOptions = 21;
        static final int TRANSACTION_openScrollbackSearch = 36;
        static final int TRANSACTION_pickCompletion = 25;
        static final int TRANSACTION_processedDataIncoming = 2;
        static final int TRANSACTION_promptLine = 26;
        static final int TRANSACTION_rawBufferIncoming = 5;
        static final int TRANSACTION_rawDataIncoming = 4;
        static final int TRANSACTION_reloadBuffer = 50;
        static final int TRANSACTION_reloadButtons = 40;
        static final int TRANSACTION_runUiAction = 78;
        static final int TRANSACTION_scrollbackSearchNav = 37;
        static final int TRANSACTION_setCompatibilityMode = 60;
        static final int TRANSACTION_setGrowInputBar = 55;
        static final int TRANSACTION_setKeepLast = 54;
        static final int TRANSACTION_setKeepScreenOn = 57;
        static final int TRANSACTION_setOrientation = 56;
        static final int TRANSACTION_setRegexWarning = 61;
        static final int TRANSACTION_setScreenMode = 17;
        static final int TRANSACTION_setUseFullscreenEditor = 58;
        static final int TRANSACTION_setUseSuggestions = 59;
        static final int TRANSACTION_showChatPanel = 79;
        static final int TRANSACTION_showDialog = 13;
        static final int TRANSACTION_showKeyBoard = 18;
        static final int TRANSACTION_showMcpSimpleEdit = 15;
        static final int TRANSACTION_showMessage = 12;
        static final int TRANSACTION_stepBack = 74;
        static final int TRANSACTION_switchTo = 49;
        static final int TRANSACTION_updateEnemy = 45;
        static final int TRANSACTION_updateMaxVitals = 43;
        static final int TRANSACTION_updateTriggerDebugString = 48;
        static final int TRANSACTION_updateVitals = 44;
        static final int TRANSACTION_updateVitals2 = 46;
        static final int TRANSACTION_vocabularyForget = 24;
        static final int TRANSACTION_vocabularyReset = 23;
        static final int TRANSACTION_vocabularyText = 22;

        /**
         * Registering this object under DESCRIPTOR is what lets queryLocalInterface find it, so
         * callers in the same process get the object directly instead of going through a Proxy.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Turns a raw IBinder into the callback interface. It returns null for null, the local
         * Stub when the binder lives in this process, and otherwise a new Proxy that parcels every
         * call.
         */
        public static IConnectionBinderCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface returns only an object registered through attachInterface with
            // this same descriptor, which happens only for binders created in the calling process.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof check guards against a local interface registered under the same
            // descriptor but of another type; in that case the binder is still wrapped in a Proxy.
            if (iin == null || !(iin instanceof IConnectionBinderCallback)) {
                return new Proxy(obj);
            }
            // Same-process path: calls go straight to the implementation on the caller's thread,
            // with no parceling and no one-way delivery.
            return (IConnectionBinderCallback) iin;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            // The range FIRST_CALL_TRANSACTION to LAST_CALL_TRANSACTION is the Binder range for
            // user-defined call codes. Only those codes carry the token, and enforceInterface
            // consumes it and throws if it does not match DESCRIPTOR, so no argument is read from a
            // Parcel meant for another interface.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            if (code == IBinder.INTERFACE_TRANSACTION) {
                // The descriptor query code lies outside the checked range, so no token is read
                // before answering; the descriptor is written to reply, which a caller of this
                // query supplies.
                reply.writeString(descriptor);
                return true;
            }
            // Every case returns true without writing to reply, because the Proxy sends all calls
            // one-way with a null reply Parcel.
            switch (code) {
                case TRANSACTION_dataIncoming /* 1 */:
                    // createByteArray reads the length written by writeByteArray, so a null array
                    // on the sending side yields null here.
                    byte[] incomingData = data.createByteArray();
                    dataIncoming(incomingData);
                    return true;
                case TRANSACTION_processedDataIncoming /* 2 */:
                    // Reads the marker int first. A 0 gives null; otherwise the CharSequence is
                    // rebuilt through TextUtils.CHAR_SEQUENCE_CREATOR, which matches
                    // TextUtils.writeToParcel on the Proxy side, spans included where supported.
                    CharSequence processedText = _Parcel.readTypedObject(data, TextUtils.CHAR_SEQUENCE_CREATOR);
                    processedDataIncoming(processedText);
                    return true;
                case TRANSACTION_htmlDataIncoming /* 3 */:
                    String html = data.readString();
                    htmlDataIncoming(html);
                    return true;
                case TRANSACTION_rawDataIncoming /* 4 */:
                    byte[] rawData = data.createByteArray();
                    rawDataIncoming(rawData);
                    return true;
                case TRANSACTION_rawBufferIncoming /* 5 */:
                    byte[] rawBuffer = data.createByteArray();
                    rawBufferIncoming(rawBuffer);
                    return true;
                case TRANSACTION_loadSettings /* 6 */:
                    loadSettings();
                    return true;
                case TRANSACTION_displayXMLError /* 7 */:
                    String xmlError = data.readString();
                    displayXMLError(xmlError);
                    return true;
                case TRANSACTION_displaySaveError /* 8 */:
                    String saveError = data.readString();
                    displaySaveError(saveError);
                    return true;
                case TRANSACTION_displayPluginSaveError /* 9 */:
                    // Two strings come in the order the Proxy wrote them: pluginName first, then
                    // the message.
                    String pluginName = data.readString();
                    String pluginError = data.readString();
                    displayPluginSaveError(pluginName, pluginError);
                    return true;
                case TRANSACTION_executeColorDebug /* 10 */:
                    int colorDebugMode = data.readInt();
                    executeColorDebug(colorDebugMode);
                    return true;
                case TRANSACTION_invokeDirtyExit /* 11 */:
                    invokeDirtyExit();
                    return true;
                case TRANSACTION_showMessage /* 12 */:
                    String messageText = data.readString();
                    // Booleans travel as ints; any nonzero value counts as true, so a peer writing
                    // 2 still yields true.
                    boolean messageFlag = data.readInt() != 0;
                    showMessage(messageText, messageFlag);
                    return true;
                case TRANSACTION_showDialog /* 13 */:
                    String dialogItem = data.readString();
                    showDialog(dialogItem);
                    return true;
                case TRANSACTION_launchUrl /* 14 */:
                    String url = data.readString();
                    launchUrl(url);
                    return true;
                case TRANSACTION_showMcpSimpleEdit /* 15 */:
                    // Four strings are read positionally. Their order here must match the writes
                    // in Proxy.showMcpSimpleEdit, since nothing on the wire labels them.
                    String editType = data.readString();
                    String editName = data.readString();
                    String editUrl = data.readString();
                    String editContent = data.readString();
                    showMcpSimpleEdit(editType, editName, editUrl, editContent);
                    return true;
                case TRANSACTION_doVisualBell /* 16 */:
                    doVisualBell();
                    return true;
                case TRANSACTION_setScreenMode /* 17 */:
                    boolean fullscreen = data.readInt() != 0;
                    setScreenMode(fullscreen);
                    return true;
                case TRANSACTION_showKeyBoard /* 18 */:
                    // One string, then five int-encoded booleans read in sequence. Skipping one
                    // read would shift the rest and leave the last flag read from beyond the data.
                    String keyboardMode = data.readString();
                    boolean keyboardFullscreen = data.readInt() != 0;
                    boolean keyboardHasFocus = data.readInt() != 0;
                    boolean keyboardModifierLocks = data.readInt() != 0;
                    boolean keyboardPopupButtons = data.readInt() != 0;
                    boolean keyboardDebugMode = data.readInt() != 0;
                    showKeyBoard(keyboardMode, keyboardFullscreen, keyboardHasFocus, keyboardModifierLocks, keyboardPopupButtons, keyboardDebugMode);
                    return true;
                case TRANSACTION_inputBarInsertWord /* 19 */:
                    String word = data.readString();
                    inputBarInsertWord(word);
                    return true;
                case TRANSACTION_inputBarInsertLiteral /* 20 */:
                    String literal = data.readString();
                    inputBarInsertLiteral(literal);
                    return true;
                case TRANSACTION_openOptions /* 21 */:
                    openOptions();
                    return true;
                case TRANSACTION_vocabularyText /* 22 */:
                    String vocabularyCategory = data.readString();
                    String vocabularyContent = data.readString();
                    vocabularyText(vocabularyCategory, vocabularyContent);
                    return true;
                case TRANSACTION_vocabularyReset /* 23 */:
                    String resetCategory = data.readString();
                    vocabularyReset(resetCategory);
                    return true;
                case TRANSACTION_vocabularyForget /* 24 */:
                    String forgetCategory = data.readString();
                    String forgetWord = data.readString();
                    vocabularyForget(forgetCategory, forgetWord);
                    return true;
                case TRANSACTION_pickCompletion /* 25 */:
                    String completionWord = data.readString();
                    // The string comes before the int, matching the write order in
                    // Proxy.pickCompletion.
                    int completionPosition = data.readInt();
                    pickCompletion(completionWord, completionPosition);
                    return true;
                case TRANSACTION_promptLine /* 26 */:
                    String promptText = data.readString();
                    String promptSeed = data.readString();
                    promptLine(promptText, promptSeed);
                    return true;
                case TRANSACTION_inputBarSelectAll /* 27 */:
                    inputBarSelectAll();
                    return true;
                case TRANSACTION_inputBarCopy /* 28 */:
                    inputBarCopy();
                    return true;
                case TRANSACTION_inputBarPaste /* 29 */:
                    inputBarPaste();
                    return true;
                case TRANSACTION_inputBarCut /* 30 */:
                    inputBarCut();
                    return true;
                case TRANSACTION_inputBarCursorToStart /* 31 */:
                    inputBarCursorToStart();
                    return true;
                case TRANSACTION_inputBarCursorToEnd /* 32 */:
                    inputBarCursorToEnd();
                    return true;
                case TRANSACTION_inputBarCursorStep /* 33 */:
                    int cursorStep = data.readInt();
                    inputBarCursorStep(cursorStep);
                    return true;
                case TRANSACTION_inputBarCursorVertical /* 34 */:
                    int cursorDirection = data.readInt();
                    inputBarCursorVertical(cursorDirection);
                    return true;
                case TRANSACTION_inputBarEditTools /* 35 */:
                    int editCommand = data.readInt();
                    inputBarEditTools(editCommand);
                    return true;
                case TRANSACTION_openScrollbackSearch /* 36 */:
                    String searchPrefill = data.readString();
                    openScrollbackSearch(searchPrefill);
                    return true;
                case TRANSACTION_scrollbackSearchNav /* 37 */:
                    int searchDirection = data.readInt();
                    scrollbackSearchNav(searchDirection);
                    return true;
                case TRANSACTION_doDisconnectNotice /* 38 */:
                    String disconnectText = data.readString();
                    doDisconnectNotice(disconnectText);
                    return true;
                case TRANSACTION_doLineBreak /* 39 */:
                    int breakMode = data.readInt();
                    doLineBreak(breakMode);
                    return true;
                case TRANSACTION_reloadButtons /* 40 */:
                    String buttonsKey = data.readString();
                    reloadButtons(buttonsKey);
                    return true;
                case TRANSACTION_clearAllButtons /* 41 */:
                    clearAllButtons();
                    return true;
                case TRANSACTION_buttonHeat /* 42 */:
                    String heatButton = data.readString();
                    buttonHeat(heatButton);
                    return true;
                case TRANSACTION_updateMaxVitals /* 43 */:
                    // Three ints in order; updateVitals below has the same layout, and only the
                    // code distinguishes the two.
                    int maxHp = data.readInt();
                    int maxMana = data.readInt();
                    int maxMoves = data.readInt();
                    updateMaxVitals(maxHp, maxMana, maxMoves);
                    return true;
                case TRANSACTION_updateVitals /* 44 */:
                    int hp = data.readInt();
                    int mana = data.readInt();
                    int moves = data.readInt();
                    updateVitals(hp, mana, moves);
                    return true;
                case TRANSACTION_updateEnemy /* 45 */:
                    int enemy = data.readInt();
                    updateEnemy(enemy);
                    return true;
                case TRANSACTION_updateVitals2 /* 46 */:
                    // Five ints read in order. With writes of 10, 20, 3, 4, 50, the values arrive
                    // as exp=10, expNext=20, spellpoints=3, warpoints=4, enemyPct=50.
                    int exp = data.readInt();
                    int expNext = data.readInt();
                    int spellpoints = data.readInt();
                    int warpoints = data.readInt();
                    int enemyPct = data.readInt();
                    updateVitals2(exp, expNext, spellpoints, warpoints, enemyPct);
                    return true;
                case TRANSACTION_luaOmg /* 47 */:
                    int luaError = data.readInt();
                    luaOmg(luaError);
                    return true;
                case TRANSACTION_updateTriggerDebugString /* 48 */:
                    String triggerDebug = data.readString();
                    updateTriggerDebugString(triggerDebug);
                    return true;
                case TRANSACTION_switchTo /* 49 */:
                    String switchTarget = data.readString();
                    switchTo(switchTarget);
                    return true;
                case TRANSACTION_reloadBuffer /* 50 */:
                    reloadBuffer();
                    return true;
                case TRANSACTION_loadWindowSettings /* 51 */:
                    loadWindowSettings();
                    return true;
                case TRANSACTION_markWindowsDirty /* 52 */:
                    markWindowsDirty();
                    return true;
                case TRANSACTION_markSettingsDirty /* 53 */:
                    markSettingsDirty();
                    return true;
                case TRANSACTION_setKeepLast /* 54 */:
                    boolean keepLast = data.readInt() != 0;
                    setKeepLast(keepLast);
                    return true;
                case TRANSACTION_setGrowInputBar /* 55 */:
                    boolean growInputBar = data.readInt() != 0;
                    setGrowInputBar(growInputBar);
                    return true;
                case TRANSACTION_setOrientation /* 56 */:
                    int orientation = data.readInt();
                    setOrientation(orientation);
                    return true;
                case TRANSACTION_setKeepScreenOn /* 57 */:
                    boolean keepScreenOn = data.readInt() != 0;
                    setKeepScreenOn(keepScreenOn);
                    return true;
                case TRANSACTION_setUseFullscreenEditor /* 58 */:
                    boolean fullscreenEditor = data.readInt() != 0;
                    setUseFullscreenEditor(fullscreenEditor);
                    return true;
                case TRANSACTION_setUseSuggestions /* 59 */:
                    boolean useSuggestions = data.readInt() != 0;
                    setUseSuggestions(useSuggestions);
                    return true;
                case TRANSACTION_setCompatibilityMode /* 60 */:
                    boolean compatibilityMode = data.readInt() != 0;
                    setCompatibilityMode(compatibilityMode);
                    return true;
                case TRANSACTION_setRegexWarning /* 61 */:
                    boolean regexWarning = data.readInt() != 0;
                    setRegexWarning(regexWarning);
                    return true;
                case TRANSACTION_mapperUi /* 62 */:
                    int mapperMode = data.readInt();
                    mapperUi(mapperMode);
                    return true;
                case TRANSACTION_extraTextUi /* 63 */:
                    int extraTextMode = data.readInt();
                    extraTextUi(extraTextMode);
                    return true;
                case TRANSACTION_frameUi /* 64 */:
                    int frameMode = data.readInt();
                    frameUi(frameMode);
                    return true;
                case TRANSACTION_gaugeWidgetUi /* 65 */:
                    int gaugeMode = data.readInt();
                    gaugeWidgetUi(gaugeMode);
                    return true;
                case TRANSACTION_gaugeWidgetValues /* 66 */:
                    // Both gauge values arrive as strings, first addValue then upValue, and are
                    // passed on unparsed.
                    String gaugeAddValue = data.readString();
                    String gaugeUpValue = data.readString();
                    gaugeWidgetValues(gaugeAddValue, gaugeUpValue);
                    return true;
                case TRANSACTION_doVibrateBell /* 67 */:
                    int bellIntensity = data.readInt();
                    int bellDuration = data.readInt();
                    doVibrateBell(bellIntensity, bellDuration);
                    return true;
                case TRANSACTION_doVibrateBellBurst /* 68 */:
                    // Four ints in the order intensity, duration, count, gap, as written by
                    // Proxy.doVibrateBellBurst.
                    int burstIntensity = data.readInt();
                    int burstDuration = data.readInt();
                    int burstCount = data.readInt();
                    int burstGap = data.readInt();
                    doVibrateBellBurst(burstIntensity, burstDuration, burstCount, burstGap);
                    return true;
                case TRANSACTION_openChatPanel /* 69 */:
                    openChatPanel();
                    return true;
                case TRANSACTION_openLogHistory /* 70 */:
                    openLogHistory();
                    return true;
                case TRANSACTION_chatInboxUpdated /* 71 */:
                    String inboxSelection = data.readString();
                    chatInboxUpdated(inboxSelection);
                    return true;
                case TRANSACTION_openChatThread /* 72 */:
                    String threadId = data.readString();
                    openChatThread(threadId);
                    return true;
                case TRANSACTION_inputBarHistory /* 73 */:
                    int historyDirection = data.readInt();
                    inputBarHistory(historyDirection);
                    return true;
                case TRANSACTION_stepBack /* 74 */:
                    stepBack();
                    return true;
                case TRANSACTION_executeGrabber /* 75 */:
                    int grabberId = data.readInt();
                    executeGrabber(grabberId);
                    return true;
                case TRANSACTION_executePrefixPick /* 76 */:
                    int prefixPick = data.readInt();
                    executePrefixPick(prefixPick);
                    return true;
                case TRANSACTION_applySplit /* 77 */:
                    // Two ints in order; the first becomes layoutMode and the second
                    // dividerPosition.
                    int splitMode = data.readInt();
                    int splitPosition = data.readInt();
                    applySplit(splitMode, splitPosition);
                    return true;
                case TRANSACTION_runUiAction /* 78 */:
                    String uiAction = data.readString();
                    runUiAction(uiAction);
                    return true;
                case TRANSACTION_showChatPanel /* 79 */:
                    showChatPanel();
                    return true;
                case TRANSACTION_closeChatPanel /* 80 */:
                    closeChatPanel();
                    return true;
                case TRANSACTION_clearInputBar /* 81 */:
                    clearInputBar();
                    return true;
                default:
                    // Codes not listed here go to Binder.onTransact, which handles the framework's
                    // own codes and returns false for anything else, so an unknown number from a
                    // newer peer is rejected rather than mis-decoded.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Sending side used when the target binder lives in another process. Each method follows
         * one pattern: obtain a pooled Parcel, write the token and then the arguments, call
         * transact one-way and recycle the Parcel in a finally block.
         */
        public static class Proxy implements IConnectionBinderCallback {
            /**
             * Binder for the receiving Stub in the other process; every call of this Proxy goes
             * through it.
             */
            private IBinder mRemote;

            /**
             * Wraps the binder as given, with no check here. Stub.asInterface is the normal way to
             * get a Proxy, and it never passes null.
             */
            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder, so passing this Proxy's binder on hands over
                // the original remote object, not a new wrapper.
                return this.mRemote;
            }

            /**
             * Returns the same descriptor that every method writes as its interface token.
             */
            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void dataIncoming(byte[] output) throws RemoteException {
                // Parcels come from a shared pool via obtain and must be returned via recycle,
                // which the finally block below does.
                Parcel _data = Parcel.obtain();
                try {
                    // The token must be written before any argument, because Stub.onTransact reads
                    // and checks it first.
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // writeByteArray stores a length followed by the bytes; a null array is
                    // written so that createByteArray returns null on the other side.
                    _data.writeByteArray(output);
                    // The reply is null and the flag is IBinder.FLAG_ONEWAY. The call returns once
                    // the transaction is queued, without waiting for the receiver, and the boolean
                    // result of transact is ignored.
                    this.mRemote.transact(Stub.TRANSACTION_dataIncoming, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the Parcel to the pool even when transact
                    // throws, for example because the remote process has died.
                    _data.recycle();
                }
            }

            /**
             * Writes a 1 marker before the text, or a single 0 for null. Stub reads that marker
             * through _Parcel.readTypedObject before deciding whether to unparcel, so the two must
             * stay in step.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void processedDataIncoming(CharSequence output) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (output != null) {
                        _data.writeInt(1);
                        // TextUtils.writeToParcel is the counterpart of
                        // TextUtils.CHAR_SEQUENCE_CREATOR used by the receiver.
                        TextUtils.writeToParcel(output, _data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(Stub.TRANSACTION_processedDataIncoming, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Sends one string as transaction 3, one-way.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void htmlDataIncoming(String output) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(output);
                    this.mRemote.transact(Stub.TRANSACTION_htmlDataIncoming, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Sends the array as transaction 4 with the same length-prefixed encoding as
             * dataIncoming.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void rawDataIncoming(byte[] output) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeByteArray(output);
                    this.mRemote.transact(Stub.TRANSACTION_rawDataIncoming, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Sends the array as transaction 5; the encoding is identical to rawDataIncoming, so
             * only the code tells the receiver which method to call.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void rawBufferIncoming(byte[] output) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeByteArray(output);
                    this.mRemote.transact(Stub.TRANSACTION_rawBufferIncoming, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Sends only the token as transaction 6.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void loadSettings() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_loadSettings, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Sends one string as transaction 7.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void displayXMLError(String xmlProblems) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(xmlProblems);
                    this.mRemote.transact(Stub.TRANSACTION_displayXMLError, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Sends one string as transaction 8.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void displaySaveError(String msg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(msg);
                    this.mRemote.transact(Stub.TRANSACTION_displaySaveError, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Writes name and then msg; Stub reads them back in that order for transaction 9.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void displayPluginSaveError(String name, String msg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(name);
                    _data.writeString(msg);
                    this.mRemote.transact(Stub.TRANSACTION_displayPluginSaveError, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Writes the int unchanged as transaction 10.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void executeColorDebug(int mode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(mode);
                    this.mRemote.transact(Stub.TRANSACTION_executeColorDebug, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Sends only the token as transaction 11. The one-way flag means this returns before
             * the receiver has done anything.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void invokeDirtyExit() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_invokeDirtyExit, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Writes the string, then the boolean as 1 or 0, as transaction 12.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void showMessage(String msg, boolean noOverrule) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(msg);
                    _data.writeInt(noOverrule ? 1 : 0);
                    this.mRemote.transact(Stub.TRANSACTION_showMessage, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Sends one string as transaction 13.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void showDialog(String item) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(item);
                    this.mRemote.transact(Stub.TRANSACTION_showDialog, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Sends the string unchanged as transaction 14; it is not validated on this side.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void launchUrl(String url) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(url);
                    this.mRemote.transact(Stub.TRANSACTION_launchUrl, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Writes four strings in parameter order as transaction 15; Stub reads four strings
             * back positionally.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void showMcpSimpleEdit(String type, String name, String url, String content) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(type);
                    _data.writeString(name);
                    _data.writeString(url);
                    _data.writeString(content);
                    this.mRemote.transact(Stub.TRANSACTION_showMcpSimpleEdit, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Sends only the token as transaction 16.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void doVisualBell() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_doVisualBell, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void setScreenMode(boolean fullscreen) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(fullscreen ? 1 : 0);
                    this.mRemote.transact(Stub.TRANSACTION_setScreenMode, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void showKeyBoard(String listMode, boolean fullscreen, boolean hasFocus, boolean modifierLocks, boolean popupBtns, boolean debugMode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(listMode);
                    _data.writeInt(fullscreen ? 1 : 0);
                    _data.writeInt(hasFocus ? 1 : 0);
                    _data.writeInt(modifierLocks ? 1 : 0);
                    _data.writeInt(popupBtns ? 1 : 0);
                    _data.writeInt(debugMode ? 1 : 0);
                    this.mRemote.transact(Stub.TRANSACTION_showKeyBoard, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Sends one string as transaction 19.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void inputBarInsertWord(String word) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(word);
                    this.mRemote.transact(Stub.TRANSACTION_inputBarInsertWord, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Sends one string as transaction 20.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void inputBarInsertLiteral(String text) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(text);
                    this.mRemote.transact(Stub.TRANSACTION_inputBarInsertLiteral, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Sends only the token as transaction 21.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void openOptions() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_openOptions, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Writes two strings in order as transaction 22.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void vocabularyText(String category, String text) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(category);
                    _data.writeString(text);
                    this.mRemote.transact(Stub.TRANSACTION_vocabularyText, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Sends one string as transaction 23.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void vocabularyReset(String category) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(category);
                    this.mRemote.transact(Stub.TRANSACTION_vocabularyReset, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Writes two strings in order as transaction 24.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void vocabularyForget(String category, String word) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(category);
                    _data.writeString(word);
                    this.mRemote.transact(Stub.TRANSACTION_vocabularyForget, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Writes a string, then an int, as transaction 25.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void pickCompletion(String word, int position) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(word);
                    _data.writeInt(position);
                    this.mRemote.transact(Stub.TRANSACTION_pickCompletion, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Writes two strings in order as transaction 26.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void promptLine(String prompt, String seedText) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(prompt);
                    _data.writeString(seedText);
                    this.mRemote.transact(Stub.TRANSACTION_promptLine, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Sends only the token as transaction 27; codes 27 to 32 are all argument-free
             * input-bar commands.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void inputBarSelectAll() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_inputBarSelectAll, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Sends only the token as transaction 28.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void inputBarCopy() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_inputBarCopy, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Sends only the token as transaction 29.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void inputBarPaste() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_inputBarPaste, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Sends only the token as transaction 30.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void inputBarCut() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_inputBarCut, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Sends only the token as transaction 31.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void inputBarCursorToStart() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_inputBarCursorToStart, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Sends only the token as transaction 32.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void inputBarCursorToEnd() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_inputBarCursorToEnd, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Writes the signed int as transaction 33.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void inputBarCursorStep(int delta) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(delta);
                    this.mRemote.transact(Stub.TRANSACTION_inputBarCursorStep, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Writes the int as transaction 34.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void inputBarCursorVertical(int direction) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(direction);
                    this.mRemote.transact(Stub.TRANSACTION_inputBarCursorVertical, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Writes the int as transaction 35.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void inputBarEditTools(int command) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(command);
                    this.mRemote.transact(Stub.TRANSACTION_inputBarEditTools, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Writes the string as transaction 36; null is allowed and arrives as null.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void openScrollbackSearch(String prefill) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(prefill);
                    this.mRemote.transact(Stub.TRANSACTION_openScrollbackSearch, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Writes the int as transaction 37.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void scrollbackSearchNav(int direction) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(direction);
                    this.mRemote.transact(Stub.TRANSACTION_scrollbackSearchNav, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Writes the string as transaction 38.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void doDisconnectNotice(String text) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(text);
                    this.mRemote.transact(Stub.TRANSACTION_doDisconnectNotice, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Writes the int as transaction 39, the last code that Stub matches by literal number.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void doLineBreak(int breakMode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(breakMode);
                    this.mRemote.transact(Stub.TRANSACTION_doLineBreak, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * From here on the code comes from the Stub constant, here 40, the same constant
             * onTransact matches on.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void reloadButtons(String key) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(key);
                    this.mRemote.transact(Stub.TRANSACTION_reloadButtons, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Sends only the token as transaction 41.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void clearAllButtons() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_clearAllButtons, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Writes one string as transaction 42.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void buttonHeat(String button) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(button);
                    this.mRemote.transact(Stub.TRANSACTION_buttonHeat, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Writes three ints in order as transaction 43.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void updateMaxVitals(int hp, int mana, int moves) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(hp);
                    _data.writeInt(mana);
                    _data.writeInt(moves);
                    this.mRemote.transact(Stub.TRANSACTION_updateMaxVitals, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Writes three ints in order as transaction 44, the same layout as updateMaxVitals.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void updateVitals(int hp, int mana, int moves) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(hp);
                    _data.writeInt(mana);
                    _data.writeInt(moves);
                    this.mRemote.transact(Stub.TRANSACTION_updateVitals, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Writes one int as transaction 45.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void updateEnemy(int enemy) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(enemy);
                    this.mRemote.transact(Stub.TRANSACTION_updateEnemy, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Writes five ints in parameter order as transaction 46; Stub assigns them
             * positionally to its own five parameters.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void updateVitals2(int exp, int expNext, int spellpoints, int warpoints, int enemyPct) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(exp);
                    _data.writeInt(expNext);
                    _data.writeInt(spellpoints);
                    _data.writeInt(warpoints);
                    _data.writeInt(enemyPct);
                    this.mRemote.transact(Stub.TRANSACTION_updateVitals2, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Writes one int as transaction 47.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void luaOmg(int errorType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(errorType);
                    this.mRemote.transact(Stub.TRANSACTION_luaOmg, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Writes one string as transaction 48.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void updateTriggerDebugString(String triggerDebug) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(triggerDebug);
                    this.mRemote.transact(Stub.TRANSACTION_updateTriggerDebugString, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Writes one string as transaction 49.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void switchTo(String variantId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(variantId);
                    this.mRemote.transact(Stub.TRANSACTION_switchTo, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Sends only the token as transaction 50.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void reloadBuffer() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_reloadBuffer, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Sends only the token as transaction 51.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void loadWindowSettings() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_loadWindowSettings, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Sends only the token as transaction 52.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void markWindowsDirty() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_markWindowsDirty, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Sends only the token as transaction 53.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void markSettingsDirty() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_markSettingsDirty, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Writes the flag as 1 or 0 for transaction 54; codes 54 to 61 except 56 carry a
             * single boolean this way.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void setKeepLast(boolean enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(enable ? 1 : 0);
                    this.mRemote.transact(Stub.TRANSACTION_setKeepLast, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Writes the flag as 1 or 0 for transaction 55.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void setGrowInputBar(boolean enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(enable ? 1 : 0);
                    this.mRemote.transact(Stub.TRANSACTION_setGrowInputBar, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Writes the int unchanged as transaction 56, the only int among the neighbouring
             * boolean setters.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void setOrientation(int mode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(mode);
                    this.mRemote.transact(Stub.TRANSACTION_setOrientation, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Writes the flag as 1 or 0 for transaction 57.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void setKeepScreenOn(boolean enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(enable ? 1 : 0);
                    this.mRemote.transact(Stub.TRANSACTION_setKeepScreenOn, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Writes the flag as 1 or 0 for transaction 58.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void setUseFullscreenEditor(boolean enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(enable ? 1 : 0);
                    this.mRemote.transact(Stub.TRANSACTION_setUseFullscreenEditor, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Writes the flag as 1 or 0 for transaction 59.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void setUseSuggestions(boolean enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(enable ? 1 : 0);
                    this.mRemote.transact(Stub.TRANSACTION_setUseSuggestions, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Writes the flag as 1 or 0 for transaction 60.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void setCompatibilityMode(boolean enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(enable ? 1 : 0);
                    this.mRemote.transact(Stub.TRANSACTION_setCompatibilityMode, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Writes the flag as 1 or 0 for transaction 61.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void setRegexWarning(boolean enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(enable ? 1 : 0);
                    this.mRemote.transact(Stub.TRANSACTION_setRegexWarning, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Writes one int as transaction 62.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void mapperUi(int mode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(mode);
                    this.mRemote.transact(Stub.TRANSACTION_mapperUi, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Writes one int as transaction 63.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void extraTextUi(int mode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(mode);
                    this.mRemote.transact(Stub.TRANSACTION_extraTextUi, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Writes one int as transaction 64.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void frameUi(int mode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(mode);
                    this.mRemote.transact(Stub.TRANSACTION_frameUi, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Writes one int as transaction 65.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void gaugeWidgetUi(int mode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(mode);
                    this.mRemote.transact(Stub.TRANSACTION_gaugeWidgetUi, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Writes two strings in order as transaction 66.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void gaugeWidgetValues(String addValue, String upValue) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(addValue);
                    _data.writeString(upValue);
                    this.mRemote.transact(Stub.TRANSACTION_gaugeWidgetValues, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Writes two ints in order as transaction 67.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void doVibrateBell(int intensity, int duration) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(intensity);
                    _data.writeInt(duration);
                    this.mRemote.transact(Stub.TRANSACTION_doVibrateBell, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Writes four ints in parameter order as transaction 68; the first two sit in the same
             * positions as in doVibrateBell.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void doVibrateBellBurst(int intensity, int duration, int count, int gap) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(intensity);
                    _data.writeInt(duration);
                    _data.writeInt(count);
                    _data.writeInt(gap);
                    this.mRemote.transact(Stub.TRANSACTION_doVibrateBellBurst, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Sends only the token as transaction 69.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void openChatPanel() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_openChatPanel, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Sends only the token as transaction 70.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void openLogHistory() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_openLogHistory, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Writes one string as transaction 71.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void chatInboxUpdated(String selection) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(selection);
                    this.mRemote.transact(Stub.TRANSACTION_chatInboxUpdated, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Writes one string as transaction 72.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void openChatThread(String threadId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(threadId);
                    this.mRemote.transact(Stub.TRANSACTION_openChatThread, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Writes one signed int as transaction 73.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void inputBarHistory(int delta) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(delta);
                    this.mRemote.transact(Stub.TRANSACTION_inputBarHistory, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Sends only the token as transaction 74.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void stepBack() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_stepBack, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Writes one int as transaction 75.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void executeGrabber(int id) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(id);
                    this.mRemote.transact(Stub.TRANSACTION_executeGrabber, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Writes one int as transaction 76.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void executePrefixPick(int pick) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(pick);
                    this.mRemote.transact(Stub.TRANSACTION_executePrefixPick, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Writes two ints in order as transaction 77.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void applySplit(int layoutMode, int dividerPosition) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(layoutMode);
                    _data.writeInt(dividerPosition);
                    this.mRemote.transact(Stub.TRANSACTION_applySplit, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Writes one string as transaction 78.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void runUiAction(String action) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(action);
                    this.mRemote.transact(Stub.TRANSACTION_runUiAction, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Sends only the token as transaction 79.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void showChatPanel() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_showChatPanel, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Sends only the token as transaction 80.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void closeChatPanel() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_closeChatPanel, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Sends only the token as transaction 81, the highest code in use; a new method needs
             * a new code that both sides agree on.
             */
            @Override // com.solsatix.blowtorch2.lib.service.IConnectionBinderCallback
            public void clearInputBar() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_clearInputBar, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    /** No-op implementation of the callback interface. */
    public static class Default implements IConnectionBinderCallback {
        /**
         * Every method here ignores its arguments and returns at once, so a subclass needs to
         * override only the callbacks it cares about.
         */
        @Override
        public void applySplit(int layoutMode, int dividerPosition) {}

        /**
         * Returns null because a Default is not backed by any Binder and cannot be passed to
         * another process.
         */
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void buttonHeat(String buttonId) {}

        @Override
        public void chatInboxUpdated(String selection) {}

        @Override
        public void clearAllButtons() {}

        @Override
        public void clearInputBar() {}

        @Override
        public void closeChatPanel() {}

        /**
         * Ignores the array, including null.
         */
        @Override
        public void dataIncoming(byte[] data) {}

        @Override
        public void displayPluginSaveError(String pluginName, String message) {}

        @Override
        public void displaySaveError(String message) {}

        @Override
        public void displayXMLError(String message) {}

        @Override
        public void doDisconnectNotice(String message) {}

        @Override
        public void doLineBreak(int count) {}

        @Override
        public void doVibrateBell(int intensity, int duration) {}

        @Override
        public void doVibrateBellBurst(int intensity, int duration, int count, int gap) {}

        @Override
        public void doVisualBell() {}

        @Override
        public void executeColorDebug(int type) {}

        @Override
        public void executeGrabber(int type) {}

        @Override
        public void executePrefixPick(int type) {}

        @Override
        public void extraTextUi(int mode) {}

        @Override
        public void frameUi(int mode) {}

        @Override
        public void gaugeWidgetUi(int mode) {}

        @Override
        public void gaugeWidgetValues(String addValue, String upValue) {}

        @Override
        public void htmlDataIncoming(String html) {}

        @Override
        public void inputBarCopy() {}

        @Override
        public void inputBarCursorStep(int delta) {}

        @Override
        public void inputBarCursorToEnd() {}

        @Override
        public void inputBarCursorToStart() {}

        @Override
        public void inputBarCursorVertical(int direction) {}

        @Override
        public void inputBarCut() {}

        @Override
        public void inputBarEditTools(int command) {}

        @Override
        public void inputBarHistory(int direction) {}

        @Override
        public void inputBarInsertLiteral(String literal) {}

        @Override
        public void inputBarInsertWord(String word) {}

        @Override
        public void inputBarPaste() {}

        @Override
        public void inputBarSelectAll() {}

        @Override
        public void invokeDirtyExit() {}

        @Override
        public void launchUrl(String url) {}

        @Override
        public void loadSettings() {}

        @Override
        public void loadWindowSettings() {}

        @Override
        public void luaOmg(int errorType) {}

        @Override
        public void mapperUi(int mode) {}

        @Override
        public void markSettingsDirty() {}

        @Override
        public void markWindowsDirty() {}

        @Override
        public void openChatPanel() {}

        @Override
        public void openChatThread(String threadVar) {}

        @Override
        public void openLogHistory() {}

        @Override
        public void openOptions() {}

        @Override
        public void openScrollbackSearch(String initialQuery) {}

        @Override
        public void pickCompletion(String word, int mode) {}

        /**
         * Ignores the text, including null.
         */
        @Override
        public void processedDataIncoming(CharSequence text) {}

        @Override
        public void promptLine(String prompt, String seedText) {}

        @Override
        public void rawBufferIncoming(byte[] data) {}

        @Override
        public void rawDataIncoming(byte[] data) {}

        @Override
        public void reloadBuffer() {}

        @Override
        public void reloadButtons(String pane) {}

        @Override
        public void runUiAction(String action) {}

        @Override
        public void scrollbackSearchNav(int delta) {}

        @Override
        public void setCompatibilityMode(boolean enabled) {}

        @Override
        public void setGrowInputBar(boolean enabled) {}

        @Override
        public void setKeepLast(boolean enabled) {}

        @Override
        public void setKeepScreenOn(boolean enabled) {}

        @Override
        public void setOrientation(int mode) {}

        @Override
        public void setRegexWarning(boolean enabled) {}

        @Override
        public void setScreenMode(boolean enabled) {}

        @Override
        public void setUseFullscreenEditor(boolean enabled) {}

        @Override
        public void setUseSuggestions(boolean enabled) {}

        @Override
        public void showChatPanel() {}

        @Override
        public void showDialog(String message) {}

        @Override
        public void showKeyBoard(String pickerPair, boolean defFull, boolean newState, boolean multi, boolean onStartup, boolean hide) {}

        @Override
        public void showMcpSimpleEdit(String event, String newValue, String editedContent, String role) {}

        @Override
        public void showMessage(String message, boolean allowMarkup) {}

        @Override
        public void stepBack() {}

        @Override
        public void switchTo(String categoryId) {}

        @Override
        public void updateEnemy(int pct) {}

        @Override
        public void updateMaxVitals(int maxHealth, int maxMana, int maxMove) {}

        @Override
        public void updateTriggerDebugString(String triggerDebug) {}

        @Override
        public void updateVitals(int health, int mana, int move) {}

        @Override
        public void updateVitals2(int exp, int expNext, int spellpoints, int warpoints, int enemyPct) {}

        @Override
        public void vocabularyForget(String category, String word) {}

        @Override
        public void vocabularyReset(String category) {}

        @Override
        public void vocabularyText(String category, String text) {}
    }

    /**
     * Helpers for the marker-int encoding of a possibly-null typed object: a 0 means null, and a 1
     * is followed by the object's own data.
     */
    public static class _Parcel {
        /**
         * Reads the marker and, only if it is nonzero, builds the object with the given Creator. A
         * marker of 0 returns null without touching the rest of the Parcel.
         */
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> c) {
            if (parcel.readInt() != 0) {
                return c.createFromParcel(parcel);
            }
            return null;
        }

        /**
         * Writes a 1 and then the object for a non-null value, or a lone 0 for null, matching what
         * readTypedObject expects.
         */
        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T val, int parcelableFlags) {
            if (val != null) {
                parcel.writeInt(1);
                val.writeToParcel(parcel, parcelableFlags);
                return;
            }
            parcel.writeInt(0);
        }
    }
}
