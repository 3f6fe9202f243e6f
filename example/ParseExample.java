/*
 * Command-line demo: parses the template file named by the first argument and prints the
 * template's attributes, then one line per pattern in list order.
 */
import com.privevia.txt.parse.common.XmlParseService;
import com.privevia.txt.parse.entity.Pattern;
import com.privevia.txt.parse.entity.Template;

/**
 * 示例: 解析参数给出的模板文件, 打印模板及其各条规则
 */
public class ParseExample {

	public static void main(String[] args) throws Exception {
		// args[0] must be present; run with no argument, this throws
		// ArrayIndexOutOfBoundsException.
		Template template = XmlParseService.getInstance().parse(args[0]);
		System.out.println("template: name=" + template.getName() + ", version=" + template.getVersion()
				+ ", createTime=" + template.getCreateTime());
		for (Pattern pattern : template.getPatterns()) {
			System.out.println("pattern: regex=" + pattern.getRegex() + ", type=" + pattern.getType()
					+ ", index=" + pattern.getIndex() + ", required=" + pattern.getRequired()
					+ ", weight=" + pattern.getWeight());
		}
	}
}
