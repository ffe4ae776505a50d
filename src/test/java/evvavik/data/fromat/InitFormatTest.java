package evvavik.data.fromat;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class InitFormatTest {

    @Test
    public void alarmFlagsStaySetOnTheNextSession() {
        InitFormat.setData(new byte[24]);
        InitFormat.setAlarm_3(0x05, 0);
        InitFormat.setStatus(0x02);
        // the buffer is kept between sessions; the flag must not toggle back off
        InitFormat.setStatus(0x02);
        assertEquals((byte) 0x85, InitFormat.getData()[12]);
    }
}
