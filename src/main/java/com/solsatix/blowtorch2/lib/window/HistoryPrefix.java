/*
 * Filters input-bar history recall by prefix: step scans the history list from a position in one
 * direction for the next line starting with the captured prefix, and ended tells the caller to
 * drop the filter once the input no longer equals the line it last handed out. The caller keeps
 * prefix, expected line and current index between calls, with index -1 meaning the captured text
 * itself is showing.
 */
package com.solsatix.blowtorch2.lib.window;

import java.util.List;

/**
 * 입력바 입력기록 **prefix 필터 이동** 순수 판정. 외부 의존 0(Java 만).
 *
 * <p>동작: ↑/↓ 가 **같은 prefix로 시작하는 기록만** 훑고, 필터 매치가 더는 없으면
 * 캡처 원문으로 복귀한다.</p>
 *
 * <p>상태: {@code prefix} = 캡처된 입력 원문, {@code expected} = 가장 최근에 입력바로
 * 내려준 줄(히스토리 줄). 사용자가 임의 편집하면 현재 입력이 {@code expected} 가 아니게
 * 되므로 필터를 해제한다( {@code ended} ).</p>
 */
public final class HistoryPrefix {

    /** 한 prefix-필터 이동 결정. {@code line==null} = 매치 없음. */
    public static final class Step {
        public final int index;
        public final String line;

        public Step(int index, String line, int unused) {
            this(index, line);
        }

        private Step(int index, String line) {
            this.index = index;
            this.line = line;
        }
    }

    private HistoryPrefix() {}

    /**
     * 필터 종료 판정: prefix 캡처 중 + 직전 줄( expected )이 있는데 현재 입력( currentText )이
     * 그 줄이 아니면 true(필터 해제).
     */
    public static boolean ended(String prefix, String expected, String currentText) {
        // Without a captured prefix or a handed-out line there is nothing to compare, so the
        // filter is not reported ended.
        if (prefix == null || prefix.length() == 0 || expected == null) {
            return false;
        }
        // Null input counts as empty, so with expected "ab" and null text the result is true.
        String cur = currentText == null ? "" : currentText;
        return !cur.equals(expected);
    }

    /**
     * prefix 필터로 다음 기록 인덱스. 캡처 중( {@code fromIndex < 0} )이면 prefix 와 같은 줄은
     * 건너뛴다. 더는 매치 없으면 줄 위치에서 뒤로 이동할 때는 캡처 prefix 로 복귀
     * ( {@code index=-1} ), 그 밖에는 변화 없음( {@code line==null} ).
     *
     * @param history 히스토리 리스트
     * @param fromIndex 현재 줄 인덱스, 캡처 중이면 -1
     * @param forward {@code true}=인덱스 증가 방향, {@code false}=인덱스 감소 방향
     */
    public static Step step(List<String> history, String prefix, int fromIndex,
                            boolean forward) {
        if (history == null || prefix == null || prefix.length() == 0) {
            return new Step(fromIndex, null);
        }
        // From capture (-1), backward starts at -2 so the loop never runs, while forward is reset
        // to 0.
        int i = forward ? fromIndex + 1 : fromIndex - 1;
        if (forward && fromIndex < 0) {
            i = 0;
        }
        int dir = forward ? 1 : -1;
        for (; i >= 0 && i < history.size(); i += dir) {
            String line = history.get(i);
            if (line != null && line.startsWith(prefix)) {
                // During capture, a line equal to the prefix is skipped because recalling it would
                // change nothing visible.
                if (fromIndex >= 0 || !line.equals(prefix)) {
                    return new Step(i, line);
                }
            }
        }
        // Example: history ["ab","x","abc"], prefix "ab", moving backward from 2 returns (0,"ab"),
        // and from 0 it falls here and returns (-1,"ab").
        if (!forward && fromIndex >= 0) {
            return new Step(-1, prefix);
        }
        return new Step(fromIndex, null);
    }
}
