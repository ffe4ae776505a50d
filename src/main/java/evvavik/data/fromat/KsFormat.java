package evvavik.data.fromat;

/**
 * Scale memory record: [reply] yy mm dd hh mi flag wLo wHi (weight in 0.1 kg). Its callers only
 * check that a slot holds a record.
 */
public class KsFormat extends MemRecord {

    public KsFormat(byte[] buf, int header) {
        isValided = parse(buf, header);
    }
}
