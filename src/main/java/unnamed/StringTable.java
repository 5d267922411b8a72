package unnamed;

// String resource table.
public final class StringTable
{
    /**
     * It stays 0, and the arrays stay null, until the table is filled.
     */
    int count = 0;      // number of strings 字符串数量
    short[] offsets;    // table of offset for each string in table 字符串偏移表
    String[] names;     // list of string names 字符串名称列表
    String[] values;    // list of string values 字符串值列表
}
