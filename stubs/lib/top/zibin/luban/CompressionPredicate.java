// Stand-in for Luban's CompressionPredicate (top.zibin.luban; no registry serves Luban).
package top.zibin.luban;

/** Decides per path whether a file is compressed; false hands the file back as it is. */
public interface CompressionPredicate {
    boolean apply(String path);
}
