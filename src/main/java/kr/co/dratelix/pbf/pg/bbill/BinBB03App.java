package kr.co.dratelix.pbf.pg.bbill;

import kr.co.dratelix.jdf.common.Bag;
import kr.co.dratelix.jdf.utils.StringUtil;

/**
 * C110 응답 (C100 승인 요청의 응답) 전문 바디를 항목으로 나눈다. 각 항목은 FS(28)로 끝나며,
 * k번째 항목은 LAYOUT[k] 번 항목이다.
 */
public class BinBB03App {

    /** C110 응답의 항목 번호 (순서대로) */
    private static final int[] LAYOUT = {2, 3, 4, 7, 8, 9, 10, 11, 12, 15, 16, 23, 24, 25, 26};

    private final int[] naLayout;

    private final Bag uBox = new Bag();

    public BinBB03App() {
        this(LAYOUT);
    }

    BinBB03App(int[] anaLayout) {
        naLayout = anaLayout;
    }

    /**
     * 바디를 나누어 항목 번호("3", "12", ...)를 키로 저장한다. 남는 항목은 버리고, 모자라면 그
     * 항목들은 없다.
     *
     * @param abaBody 복호화된 전문 바디 (HAS160 제외)
     */
    public void parse(byte[] abaBody) {
        String tBody = StringUtil.convertByte2String(abaBody);
        int nStart = 0;
        for (int k = 0; k < naLayout.length; k++) {
            int nEnd = tBody.indexOf(28, nStart);
            if (nEnd < 0) {
                break;
            }
            uBox.put(Integer.toString(naLayout[k]), tBody.substring(nStart, nEnd));
            nStart = nEnd + 1;
        }
    }

    /**
     * @return 항목 번호를 키로 한 항목 값
     */
    public Bag getBox() {
        return uBox;
    }
}
