package evvavik;

/** Audio-jack commands sent by AudioCmdTaskGrad. */
public enum COMMAND {
    READMEMORY, ReadspecificMemory, SYNCHRONIZEDTIME
}
