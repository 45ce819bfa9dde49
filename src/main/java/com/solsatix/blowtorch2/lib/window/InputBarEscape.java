/*
 * Decides what Esc does in the input bar and builds a snapshot for restoring text. decide checks,
 * in order, whether an autocomplete original is held, whether text is non-empty, and otherwise
 * hides. note works on its own and picks a history line or the original as the draft. Both result
 * types turn null text into an empty string, so callers can use text or draft without null checks.
 */
package com.solsatix.blowtorch2.lib.window;

/**
 * 입력바 **Esc** 동작 순수 판정. 클래스 자체는 {@code android.*} 0.
 *
 * <p>세 가지 Esc 동작:</p>
 * <ul>
 *   <li>{@link Kind#RESTORE} — 자동완성 중. 원문 입력으로 텍스트 복원.</li>
 *   <li>{@link Kind#CLEAR} — 입력 중. 텍스트 전부 삭제.</li>
 *   <li>{@link Kind#HIDE} — 텍스트 비어있음. 입력창 감추기.</li>
 * </ul>
 */
public final class InputBarEscape {

    /** Esc 동작 종류. 호출부가 본 결과로 자동완성 복원/텍스트 비우기/입력창 감추기 분기. */
    public enum Kind { RESTORE, CLEAR, HIDE }

    /** Esc 결정 결과. text 는 RESTORE 일 때 복원할 원문, CLEAR/HIDE 일 때 빈 문자열. */
    public static final class Result {
        public final Kind kind;
        public final String text;

        public Result(Kind kind, String text, int unused) {
            this(kind, text);
        }

        private Result(Kind kind, String text) {
            this.kind = kind;
            this.text = text == null ? "" : text;
        }
    }

    /**
     * Esc 동작 결정.
     *
     * @param hasAcOrig 자동완성 원문 입력 보유 여부. true 면 RESTORE.
     * @param original RESTORE 때 복원할 원문 입력(null 허용).
     * @param currentText 현재 입력 텍스트(null 허용).
     */
    public static Result decide(boolean hasAcOrig, String original, String currentText) {
        // An autocomplete original takes priority even when the current text is empty.
        if (hasAcOrig) {
            return new Result(Kind.RESTORE, original);
        }
        // Null and empty text both fall through to HIDE.
        if (currentText != null && currentText.length() > 0) {
            return new Result(Kind.CLEAR, "");
        }
        // 텍스트 비어있음 — 입력창 감추기(HIDE).
        return new Result(Kind.HIDE, "");
    }

    /**
     * Esc 복원 표시용 스냅샷. {@code acPrevHist} 면 기록 줄, 아니면 원문을 초안으로 잡고,
     * {@code curKey} 가 비어있지 않으면 recalling.
     */
    public static Recall note(boolean acPrevHist, String hist, String orig, String curKey) {
        // acPrevHist selects the history line over the original, and either one becomes "" when
        // null.
        String recalled = acPrevHist ? text(hist) : text(orig);
        // recalling depends only on curKey being non-empty, not on which draft was chosen.
        boolean recalling = curKey != null && curKey.length() > 0;
        return new Recall(recalling, recalled);
    }

    /** Esc 복원 표시용 스냅샷( {@link #note} ). */
    public static final class Recall {
        public final boolean recalling;
        public final String draft;

        public Recall(boolean recalling, String draft, int unused) {
            this(recalling, draft);
        }

        private Recall(boolean recalling, String draft) {
            this.recalling = recalling;
            this.draft = draft == null ? "" : draft;
        }
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    private InputBarEscape() {}
}
