package cn.com.dorrario.UMOHN.common.http;

/**
 * @ClassName: UMOFileEntity
 * @Description: 上传文件项（旧版拍照表单只把它作为列表类型记日志）
 */
public class UMOFileEntity {
}
